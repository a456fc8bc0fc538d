/*
 * Holds the dialog settings for the data source record bulk create request: the revision header
 * value, an optional JSON body and the result format. The result format stores the identifier of
 * one entry in the static MAPPERS array. getResponseMapper resolves that identifier again on each
 * configure and execute. The node model calls validateSettings during configure and reads
 * getResponseType in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatedatasourcerecords;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
 class BulkCreateDataSourceRecordsNodeSettings implements DefaultNodeSettings {

    /**
     * Builds the dropdown from MAPPERS, storing each mapper's identifier as the value and showing
     * its label. The single entry gives one option.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();   
        }
    }

    /**
     * Becomes the revision request header. When stored settings lack this key, the default is
     * loaded, and an empty value is rejected by the widget and by validateSettings.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    /**
     * Left null by default, so the model posts an empty body. validateSettings does not require
     * this field.
     */
    @Widget(title = "Body", description = """
            Create a data source record job
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;
    
    
    /**
     * Has to match a MAPPERS identifier, otherwise getResponseMapper throws
     * NoSuchElementException. Reading MAPPERS[0] for the default works despite the declaration
     * order, because static fields are set up at class loading, before any instance field.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    
    /**
     * Position matters here, because the first entry gives the default result format.
     */
    private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build()
    };
    
    // Settings without a stored result format fall back to the raw response format
    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Matches only stored settings with no resultFormat string. The identifier it supplies
            // must still equal a mapper identifier for getResponseMapper to find it.
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(settings -> settings.getString("resultFormat", null) == null)
                    .build());
        }
    }
    
    ResponseMapper getResponseMapper() {
        // Linear search by identifier; when nothing matches, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
    
    /**
     * Checks revision and result format only; a null body passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }
    
    /**
     * Returns an identical value every time, so configure and execute hand the mapper the same
     * argument.
     */
    String getResponseType() {
        return "";
    }

}
