/*
 * Holds the dialog settings for deleting a custom metric: the metric id, the API revision sent as
 * a header, and the result format that picks a response mapper. The model calls validateSettings
 * in configure, then getResponseMapper and getResponseType to build both the output spec and the
 * table. MAPPERS is the single source for the format choices in the dialog, for the default format
 * and for the lookup, so an entry added there reaches all three.
 */
package com.bratavan.nodes.klaviyo.operation.deletecustommetric;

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
 * Node parameters for DeleteCustomMetric.
 */
class DeleteCustomMetricNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one dialog choice per entry in MAPPERS, with its identifier as the stored value and
     * its label as the shown text.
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

	@Widget(title = "Id", description = "The ID of the custom metric\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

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
     * When stored settings have no resultFormat value, "raw_response" is loaded in its place, so
     * such settings still load.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Static, so it is set up before any instance field default reads MAPPERS[0], even though it
     * is declared below resultFormat.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().build()
    };

    /**
     * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
     * throws NoSuchElementException rather than returning null.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                     .filter(m -> m.identifier().equals(resultFormat))
                     .findFirst()
                     .orElseThrow();
    }

    /**
     * Checks the fields in declaration order and throws on the first null or empty one, so only
     * one problem is reported per call.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty())
            throw new InvalidSettingsException("Value for “Id” is required.");
        if (revision == null || revision.isEmpty())
            throw new InvalidSettingsException("Value for “Revision” is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * This empty string is the response type that both getSpec and getTable receive.
     */
    String getResponseType() {
        return "";
    }

}
