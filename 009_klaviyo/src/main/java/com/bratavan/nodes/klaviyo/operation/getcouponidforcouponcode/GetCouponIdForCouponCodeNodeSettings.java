/*
 * Holds the dialog settings for the coupon-id lookup and the response mappers that turn the HTTP
 * reply into a table. Each field is bound to a web UI widget. The node model reads id and revision
 * to build the request and calls validateSettings in configure. It then picks the mapper whose
 * identifier equals resultFormat, both for the output spec and for the table. MAPPERS is static,
 * so the offered choices, the default format and the lookup all work over the same two mappers in
 * the same order.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponidforcouponcode;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Fields stay package-private so the node model in this package reads id, revision and
 * resultFormat directly.
 */
@SuppressWarnings("restriction")
class GetCouponIdForCouponCodeNodeSettings implements DefaultNodeSettings {

    // Id
    @Widget(title = "Id", description = "The ID of the coupon to look up the relationship of.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    

    // Revision
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    

    // Result format
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The internal id of a Coupon is equivalent to its external id stored within an integration.</li>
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
     * Offers one dropdown entry per mapper, in MAPPERS order, using each mapper's identifier as
     * the stored value and its label as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }   
    }
    
    /**
     * Settings saved without a resultFormat key load as "raw_response" rather than the field
     * default. Settings that do have the key are not matched by this rule and keep their stored
     * value.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
                    return Arrays.asList(
                        ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null) // filter out items that do have a value
                            .build()
                            );
                }
    }
	
    
    /**
     * Index 0 is the structured mapper and the field default. Its Jolt shift moves data.type to
     * row 0, column 0 and data.id to column 1, matching the order of the body columns. For
     * example, {"data":{"type":"coupon","id":"C1"}} yields one row with Type "coupon" and Id "C1".
     * The second mapper is built with withBody.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{
                       "operation": "shift",
                       "spec": {
                         "data": {
                           "type": "rows[0][0]",
                           "id": "rows[0][1]"
                           }
                         }
                     }]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build()
    ,
        new SimpleResponseMapper.Builder().withBody().build()
};
	
    ResponseMapper getResponseMapper() {
        // Linear search over MAPPERS; if resultFormat matches no identifier, orElseThrow raises
        // NoSuchElementException, because validateSettings only checks that the value is
        // non-empty.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * Repeats the widgets' non-empty rules at configure time, so settings that did not pass
     * through the dialog are checked too. Checks run in the order id, revision, result format, and
     * the first failure is thrown.
     */
    void validateSettings() throws InvalidSettingsException {

        // validate id

        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CId\u201D is required.");
        }

        // validate revision

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        }
        

        // validate resultFormat

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
        }
        
    }
 
    String getResponseType() {
        // This single JSON:API media type serves both as the accept header and as the type handed
        // to the mapper for both spec and table.
        return "application/vnd.api+json";
    }
    
	
}
