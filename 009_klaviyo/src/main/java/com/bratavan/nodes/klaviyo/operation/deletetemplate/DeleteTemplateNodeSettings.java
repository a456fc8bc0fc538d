/*
 * Holds the dialog settings for the template deletion node: the template id, the API revision
 * header value and a result format. Only one response mapper exists, a SimpleResponseMapper built
 * with no extra options, so the format choice offers one entry and defaults to it. The node model
 * calls validateSettings during configure and getResponseMapper in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.deletetemplate;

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

class DeleteTemplateNodeSettings implements DefaultNodeSettings {
    
    /**
     * Lists each mapper's identifier and label for the dialog; with one mapper in MAPPERS, the
     * dropdown has one option.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    @Widget(title = "Id", description =
        """
        The ID of template
        """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description =
        """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the identifier of the only mapper; the static MAPPERS array is initialised
     * before any instance, so the forward reference resolves.
     */
    @Widget(title = "Result Format", description =
        """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The mapper is built without withBody, so, as the dialog text states, the raw output carries
     * only a status column.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder()
            .build()
    };
    
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // If the stored settings hold no resultFormat key, the migration sets raw_response;
            // getResponseMapper then succeeds only if that string equals this mapper's identifier.
            return Arrays.asList(
              ConfigMigration.builder((settings) -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build());
        }
    }

    ResponseMapper getResponseMapper() {
        // Returns the mapper whose identifier equals resultFormat and throws
        // NoSuchElementException when none does.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // The three checks run in order, and the first null or empty value ends validation with
        // its message.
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
     * The returned value goes to the mapper in both configure and execute; the node model sends no
     * accept header with it.
     */
    String getResponseType() {
        return "";
    }
}
