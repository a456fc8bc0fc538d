/*
 * Holds the dialog settings for the create-event node: the revision header, the JSON body and the
 * name of the result format, plus the single response mapper that name resolves to. The model
 * calls validateSettings and getResponseMapper in configure, then getResponseMapper and
 * getResponseType again in execute. A migration fills in the result format for saved settings that
 * lack it.
 */
package com.bratavan.nodes.klaviyo.operation.createevent;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class CreateEventNodeSettings implements DefaultNodeSettings {

	private static final String CFG_RESULT_FORMAT = "resultFormat";


	/**
	 * When stored settings have no resultFormat key, loading uses "raw_response" instead of
	 * failing; settings that have the key are read unchanged.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
        	return Arrays.asList(
        			ConfigMigration.builder((NodeSettingsRO settings) -> {
            			return "raw_response";
                	})
                    .withMatcher(settings -> settings.getString(CFG_RESULT_FORMAT, null) == null)
                    .build()
                );
        }
    }

	/**
	 * Offers one dialog choice per entry in MAPPERS, with the mapper's identifier as the stored
	 * value and its label as the display text.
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

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Null means no body, and the model then sends an empty POST; the non-empty rule is applied by
	 * the dialog widget, not by validateSettings.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Static, so it is built when the class loads, before any instance's resultFormat default
	 * reads MAPPERS[0].
	 */
	private static final ResponseMapper[] MAPPERS = { 
		new SimpleResponseMapper.Builder().build() 
	};

	@Migration(ResponseMapperMigration.class)
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();


	/**
	 * Returns the first mapper whose identifier equals resultFormat; a stored name that matches
	 * none makes orElseThrow raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only revision and resultFormat for null or empty text; the body is not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }
	/**
	 * The same value is passed to the mapper in configure for the spec and in execute for the
	 * table, so the two agree.
	 */
	String getResponseType() {
	    return "";
	}

}
