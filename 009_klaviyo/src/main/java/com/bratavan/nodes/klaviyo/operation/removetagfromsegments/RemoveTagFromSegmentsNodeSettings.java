/*
 * Holds the dialog settings for the tag-segments removal node. It supplies the model with the
 * validation, response mapper and response type it needs. The result format can only be picked
 * from the MAPPERS array, and a migration fills a value in when saved settings lack one.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromsegments;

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

/**
 * Settings for the RemoveTagFromSegments node.
 *
 */
class RemoveTagFromSegmentsNodeSettings implements DefaultNodeSettings {
    /**
     * Offers each MAPPERS entry by identifier and label, so resultFormat can only name a mapper
     * that getResponseMapper finds.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(e -> new TypedStringChoice(e.identifier(), e.label(), null)).toList();
        }
    }

    /**
     * Tag id placed into the request path; it starts null, so validateSettings fails until it is
     * set.
     */
    @Widget(title = "Id", description = """
        The Tag ID
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header; loadDefaultIfAbsent gives saved settings without this key the
     * default.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Sent as the JSON request body when set; validateSettings does not check it, and null leads
     * to a DELETE without content.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the only mapper; MAPPERS is static and set at class load, so reading it here
     * works despite its later declaration.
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

    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().build()
    };

    /**
     * Saved settings without a resultFormat key load "raw_response" instead of the field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build()
            );
        }
    }

    ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat; with no match, orElseThrow
        // throws NoSuchElementException and configure or execute fails.
        return Arrays.stream(MAPPERS).filter(e -> e.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

/**
 * Checks run in a fixed order and report only the first missing value.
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
     * Empty type: the model sends no accept header and passes this value to the mapper for spec
     * and table.
     */
    String getResponseType() {
        return "";
    }


}
