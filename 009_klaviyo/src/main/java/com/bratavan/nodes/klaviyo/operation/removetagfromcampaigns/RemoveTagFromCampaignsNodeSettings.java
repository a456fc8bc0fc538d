/*
 * Holds the dialog settings for removing a tag from campaigns: tag id, API revision, request body
 * and result format. The result format holds the identifier of one entry in MAPPERS. The choices
 * provider lists those entries in the dialog, and getResponseMapper maps the saved identifier back
 * to a mapper for the node model. validateSettings insists on id, revision and result format, but
 * body may stay null.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromcampaigns;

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
 * <p>With this endpoint, you can remove an existing tag from one or more existing campaigns.</p>
 *
 */
class RemoveTagFromCampaignsNodeSettings implements DefaultNodeSettings {

    /**
     * Builds one dialog choice per entry of MAPPERS, using its identifier as value and its label
     * as display text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * If the loaded settings lack a resultFormat key, the value "raw_response" is used so loading
     * still succeeds.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @SuppressWarnings("deprecation")
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Starts as null; settings saved without this key load as null through loadDefaultIfAbsent,
     * and validateSettings then rejects them.
     */
    @Widget(title = "Id", description = "The Tag ID\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Passed unchanged as the revision header; settings saved without this key load this default.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Not checked by validateSettings, so a null body gets through configure and execute sends the
     * DELETE without a body.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Starts as the identifier of the single entry in MAPPERS; the static array is set up before
     * any instance field reads it.
     */
    @Widget(title = "Result Format", description = ""
            + "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(RemoveTagFromCampaignsNodeSettings.ResponseMapperMigration.class)
    @ChoicesProvider(RemoveTagFromCampaignsNodeSettings.ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The only mapper offered is a SimpleResponseMapper built with default options; every entry
     * here also becomes a choice in the dialog.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build()
    };

    ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat; when none matches,
        // orElseThrow throws NoSuchElementException rather than yielding null.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Each required field fails when null or empty, with a message that names the field in
        // curly quotes, for example “Revision”.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for "+'\u201C'+"Id"+'\u201D'+" is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for "+'\u201C'+"Revision"+'\u201D'+" is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for "+'\u201C'+"Result Format"+'\u201D'+" is required.");
        }
    }

    String getResponseType() {
        // This empty response type is what configure and execute both hand to the mapper.
        return "";
    }
}
