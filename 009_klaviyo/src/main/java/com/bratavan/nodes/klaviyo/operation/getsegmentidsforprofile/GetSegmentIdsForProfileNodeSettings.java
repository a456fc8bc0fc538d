/*
 * Holds the dialog settings for the profile segment request: the profile id, the API revision and
 * which response mapper shapes the output. MAPPERS is the single list that both the dropdown
 * choices and getResponseMapper read. Because of this, resultFormat stores a mapper identifier
 * that must match one of its entries. The node model calls validateSettings and getResponseMapper
 * in configure, then reads the mapper and response type again in execute.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentidsforprofile;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetSegmentIdsForProfileNodeSettings
        implements DefaultNodeSettings {
    /**
     * Starts as null, so a new node fails validateSettings until an id is entered.
     * loadDefaultIfAbsent restores this null when saved settings lack the key.
     */
    @Widget(title = "Id", description = """
        
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    
    /**
     * Sent unchanged as the revision header. The default is loaded when saved settings have no
     * entry for it.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Builds one dropdown choice per mapper, in MAPPERS order. Each choice uses the mapper's
     * identifier as the stored value and its label as the shown text.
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
     * Defaults to the first mapper's identifier, the structured table. MAPPERS is static and is
     * therefore set when the class initialises, before any instance field, so reading it here
     * works even though it is declared later.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> </li>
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
     * Index 0 is the default format and comes first in the dropdown. The Jolt shift sends each
     * element of the body's data array to its own row, with type in the first column and id in the
     * second. For example, {"data":[{"type":"segment","id":"abc"}]} gives one row with Type
     * segment and Id abc. The second mapper keeps the raw response body instead.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            
            new SimpleResponseMapper.Builder().withBody().build()
    
    };
    
    /**
     * When saved settings contain no resultFormat string, it loads the identifier raw_response
     * instead of the field default. Settings that do hold a value load it as stored.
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
     * Returns the first mapper whose identifier equals resultFormat. equals on a null resultFormat
     * is false for every mapper, so both a null and an unknown identifier make orElseThrow throw
     * NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter((m) -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }
    
    /**
     * Checks id, revision and format in that order and reports only the first one that is null or
     * empty.
     */
    void validateSettings() throws InvalidSettingsException {
        //parameter validation
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
    
    /**
     * This constant media type serves both as the accept header and as the format argument given
     * to the response mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
    
}
