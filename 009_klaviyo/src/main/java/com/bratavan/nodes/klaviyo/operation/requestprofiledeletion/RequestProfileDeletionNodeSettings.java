/*
 * Holds the dialog settings for the profile deletion request: the revision header, the raw JSON
 * body and the chosen response mapper. DefaultNodeSettings persists the annotated fields. When
 * revision or body is absent from saved settings, its default is loaded; a missing resultFormat is
 * filled in by ResponseMapperMigration. The node model calls validateSettings in configure, then
 * uses getResponseMapper and getResponseType in both configure and execute to build the output
 * spec and table.
 */
package com.bratavan.nodes.klaviyo.operation.requestprofiledeletion;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * resultFormat's initializer reads MAPPERS, which is declared further down; this works because
 * static fields are set when the class loads, before any instance initializer runs. body has no
 * default and stays null until the user sets it.
 */
@SuppressWarnings("restriction")
class RequestProfileDeletionNodeSettings implements DefaultNodeSettings {
    
    // Revision
    @Widget(
    	title = "Revision",
    	description = """
                API endpoint revision (format: YYYY-MM-DD[.suffix])
                """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    
        
    // Body
    @Widget(
    	title = "Body",
    	description = """

                """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body;

    // Result Format
    @Widget(
    	title = "Result Format",
    	description = """
                <p>Specify how the response should be mapped to the table output. \
                The following formats are available:</p>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context) throws StateComputationFailureException {
            // Yields one choice per MAPPERS entry, storing its identifier and showing its label;
            // with the single mapper the dropdown has exactly one entry.
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Applies only when saved settings have no resultFormat key (getString returns null),
            // and then loads raw_response as the value.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build()
            );
        }
    }

    /**
     * Both the choices list and getResponseMapper read this array, so an entry added here becomes
     * selectable and resolvable at once.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .build()
    };

    ResponseMapper getResponseMapper() {
        // Linear search by identifier. A null or unknown resultFormat matches nothing, and
        // orElseThrow then throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Only revision and resultFormat are checked; body may stay null, and execute then sends an
     * empty payload.
     */
    void validateSettings() throws InvalidSettingsException {
        if ( (revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ( (resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getResponseType() {
		// The same value reaches both the mapper's getSpec and getTable, keeping the configured
		// spec and the executed table in step.
		return "";
    }
}
