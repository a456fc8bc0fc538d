/*
 * Holds the dialog settings for the data-source POST: API revision, JSON request body and result
 * format. The result format stores the identifier of one of the fixed response mappers. The
 * choices provider shows those mappers in the dialog, getResponseMapper maps the stored identifier
 * back to one, and a migration fills in the value for settings saved without it. The model calls
 * validateSettings during configure and uses getResponseType for both the accept header and table
 * mapping.
 */
package com.bratavan.nodes.klaviyo.operation.createdatasource;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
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

class CreateDataSourceNodeSettings implements DefaultNodeSettings {
    
    /**
     * Builds the dropdown from MAPPERS in array order, storing each identifier and showing each
     * label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(CreateDataSourceNodeSettings.MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Becomes the revision header; loadDefaultIfAbsent supplies the default when saved settings
     * lack the key.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    

    /**
     * JSON text posted as the request body. It defaults to null, which execute sends as an empty
     * body; only the dialog enforces that it is not empty.
     */
    @Widget(title = "Body", description = """
            Create data source
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;
    

    /**
     * Defaults to the first mapper, the structured table. The static MAPPERS array is initialized
     * at class load, so it is ready before this instance initializer reads it.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The ID of the data source</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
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
     * When saved settings have no resultFormat key, "raw_response" is loaded instead of the
     * structured-table default.
     */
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
     * Order matters: entry 0 is the default, and the dialog lists mappers in this order. The Jolt
     * shift places type, id, attributes and links from data into row 0 at indexes 0 to 3. These
     * must match the four body columns added after it, in the same order: two string columns, then
     * two JSON columns. The second mapper returns the body without parsing it.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
        .useJoltMapping("""
        [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .build(),
        
        new SimpleResponseMapper.Builder()
        .withBody()
        .build(),
    };

    /**
     * Linear search for the first identifier equal to resultFormat. An unknown or null value finds
     * nothing, and orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Only revision and resultFormat are required here, each rejected when null or empty, with
        // the dialog field named in the message.
        if (this.revision == null || this.revision.isEmpty())
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }

    /**
     * Fixed JSON:API media type, shared by the accept header and the mapper's spec and table, so
     * all three agree.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
