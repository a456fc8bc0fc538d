/*
 * Defines the dialog settings for invalidating an environment: the environment id and the result
 * format. Only one mapper exists, so the format choice has a single entry, and configure and
 * execute both resolve resultFormat to it through getResponseMapper.
 */
package com.bratavan.nodes.runner.operation.invalidateenvironment;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

/**
 * <p>
 * Node settings for InvalidateEnvironment operation
 * </p>
 * 
 *  <p>
 *  The ID for an Environment
 *  </p>
 *    
 */
@SuppressWarnings("restriction")
class InvalidateEnvironmentNodeSettings implements DefaultNodeSettings {

	/**
	 * Older settings without this key load the null default, and validateSettings turns that into
	 * an InvalidSettingsException before any request is sent.
	 */
	@Widget(title = "ID",
	        description = """
	            	Stringified ObjectId (hexadecimal string with 24 characters).
	            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
	            """)
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

    /**
     * Starts as the sole mapper's identifier, so a new node needs no format choice from the user.
     */
    @Widget(title = "Result Format",
            description = """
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
	 * The single mapper uses the builder's defaults; each entry added here also becomes a dialog
	 * choice, and index 0 stays the default.
	 */
	private static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Each mapper becomes one choice, with its identifier as the value and its label as
			// the visible text.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Settings saved without a resultFormat get raw_response; if that differs from the
			// mapper's identifier, getResponseMapper later throws NoSuchElementException.
			return Arrays.asList(ConfigMigration.builder((NodeSettingsRO s) -> "raw_response")
					.withMatcher(s -> s.getString("resultFormat", null) == null).build());
		}
	}

	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Rejects a null or empty id or result format; configure calls this before it computes any
	 * spec.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “ID” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String getResponseType() {
		// The empty string goes only to the mapper's getSpec and getTable; the model sends no
		// Accept header.
		return "";
	}

}
