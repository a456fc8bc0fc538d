/*
 * Holds the segment id, the API revision sent as a header, and the chosen result format, and turns
 * that format into one of two response mappers. The choices provider offers the mappers in MAPPERS
 * to the dialog. The migration supplies a format for stored settings that lack one.
 * getResponseMapper turns the saved identifier back into a mapper whenever the model configures or
 * executes. The model calls validateSettings before building specs and reads getResponseType for
 * the accept header and for the mapper.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforsegment;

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
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for GetTagIdsForSegment.
 */
@SuppressWarnings("restriction")
class GetTagIdsForSegmentNodeSettings implements DefaultNodeSettings {

    /**
     * Starts null, so a new node fails validateSettings until an id is entered;
     * loadDefaultIfAbsent lets stored settings without this key still load.
     */
    @Widget(title="Id", description = """
    \
    
    """)
        @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)			
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent unchanged as the revision header; the default is also used when stored settings lack
     * the key.
     */
    @Widget(title="Revision", description= """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    

    /**
     * The default is the first mapper's identifier. This works because the static MAPPERS array is
     * filled when the class loads, before any instance field initializer runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The Tag ID</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    
    /**
     * Array order matters: index 0 is the default format and the order is also the order of the
     * dialog choices.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };
    
    /**
     * Builds one dialog choice per mapper, using its identifier as the stored value and its label
     * as the shown text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }
    
    /**
     * Stored settings with no resultFormat key load the string "raw_response" instead of the field
     * default. A freshly created node still starts on MAPPERS[0].
     */
    @SuppressWarnings("unused")
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }
    
    /**
     * Scans MAPPERS for the first identifier equal to resultFormat; a value that matches none
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    
    /**
     * Checks run in the order id, revision, result format, and only the first missing value is
     * reported.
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
     * A fixed JSON:API media type, used both as the accept header and as the type handed to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

    
}
