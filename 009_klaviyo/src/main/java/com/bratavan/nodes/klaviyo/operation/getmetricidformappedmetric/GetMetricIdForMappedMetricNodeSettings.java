/*
 * Holds the dialog settings for the mapped-metric node, where the id is picked from a fixed list
 * of mapping types rather than typed. The revision and result format work as in the other
 * operation nodes. The format dropdown is built from MAPPERS, and getResponseMapper returns the
 * mapper whose identifier matches the stored format. The node model calls validateSettings in
 * configure, before that lookup, so empty values are reported as settings errors. Settings saved
 * without a resultFormat key are migrated to "raw_response", while new settings default to the
 * first mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidformappedmetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetMetricIdForMappedMetricNodeSettings implements DefaultNodeSettings {

    /**
     * The fixed set of mapping types offered for the id; the first entry is the default.
     */
    private final static String[] ID_VALUES = new String[] {
        "added_to_cart",
        "cancelled_sales",
        "ordered_product",
        "refunded_sales",
        "revenue",
        "started_checkout",
        "viewed_product",
    };
     
    /**
     * Chosen from ID_VALUES through a dropdown, so it has no text widget. loadDefaultIfAbsent
     * falls back to "added_to_cart" when the saved settings lack the key.
     */
    @Widget(title = "Id", description = """
        The type of mapping.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(IdChoicesProvider.class)

    
    String id = ID_VALUES[0];
    
    /**
     * Returns ID_VALUES as a list in array order, which is the order shown in the dropdown.
     */
    private final static class IdChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(ID_VALUES);
        } 
    } 

    
    /**
     * Sent unchanged as the revision header, and rejected by validateSettings when empty.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Stores the identifier of a MAPPERS entry, defaulting to the first one. The static MAPPERS
     * array is initialized before any instance exists, so the forward reference is valid.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The Metric ID</li>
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
     * Turns each mapper into a choice, with its identifier as the stored value and its label as
     * the shown text, keeping array order.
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
     * Fires only when the resultFormat key is missing, since the matcher tests for a null lookup,
     * and then supplies the literal "raw_response". Present values load unchanged.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Index 0 is the default and the first dropdown entry. The shift maps data.type to rows[0][0]
     * and data.id to rows[0][1], so {"data":{"type":"T","id":"X"}} yields one row T, X under the
     * Type and Id columns. The second mapper only includes the body.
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
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
    
    
    /**
     * Searches MAPPERS for the first identifier equal to resultFormat, and throws
     * NoSuchElementException when none matches, including for a null resultFormat.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
    
    /**
     * Checks id, revision and result format in that order and stops at the first null or empty
     * value. The id check still matters for loaded settings, since the dropdown does not stop a
     * stored empty value.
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
     * Returned both for the accept header and as the type the mapper uses to build the spec and
     * table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
    
}
