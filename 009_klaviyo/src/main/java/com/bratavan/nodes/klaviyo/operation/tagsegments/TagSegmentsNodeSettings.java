/*
 * Holds the dialog settings for the tag segments request: the tag id, the revision header value,
 * the JSON body and the result format that selects a response mapper. MAPPERS is the one list of
 * formats. The choices provider offers its entries, getResponseMapper looks one up by identifier,
 * and the migration fills in a format for settings saved without one. The node model calls
 * validateSettings from configure and reads the fields directly in execute.
 */
package com.bratavan.nodes.klaviyo.operation.tagsegments;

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

class TagSegmentsNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null, so a new node fails validateSettings until an id is entered; the text widget
     * also flags an empty value.
     */
    @Widget(title = "Id", description = """
            The Tag ID
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Sent unchanged as the value of the revision request header.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Sent as the JSON request body. validateSettings does not check it, so a null value reaches
     * execute, which then posts an empty body.
     */
    @Widget(title = "Body", description = """
            
            """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = null;

    /**
     * The default can read MAPPERS although it is declared below, because static fields are set
     * when the class loads, before any instance initializer runs. The value must equal a mapper
     * identifier, or getResponseMapper throws.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Holds a single mapper built with default builder settings; its identifier is the default
     * format and the only choice offered.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build() };

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Produces one choice per mapper, with the identifier as the stored value and the
            // label as the display text.
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }

    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Matches only when the loaded settings have no resultFormat string, and then supplies
            // "raw_response". A mapper is found later only if that text equals an identifier in
            // MAPPERS.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }

    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. With no match, including
        // a null resultFormat, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and stop at the first missing value; body is never checked.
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

    String getResponseType() {
        // Always empty; the node model passes it to the mapper's getSpec and getTable.
        return "";
    }

}
