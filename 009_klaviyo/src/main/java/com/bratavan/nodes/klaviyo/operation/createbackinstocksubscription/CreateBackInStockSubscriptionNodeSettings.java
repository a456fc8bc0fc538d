/*
 * Holds the dialog settings for the back-in-stock subscription request: API revision, optional
 * JSON body and the chosen result format. The format identifier selects an entry of MAPPERS
 * through getResponseMapper. The choices provider offers the same entries in the dialog, and a
 * migration fills in the format for settings saved without one. The node model calls
 * validateSettings during configure.
 */
package com.bratavan.nodes.klaviyo.operation.createbackinstocksubscription;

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

class CreateBackInStockSubscriptionNodeSettings implements DefaultNodeSettings {

	/**
	 * Builds one dropdown choice for each MAPPERS entry, in array order, with the mapper's
	 * identifier as the stored value and its label as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider 
		implements TypedStringChoicesProvider
	{
		@Override
		public List<TypedStringChoice> computeState(
				DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(),
					m.label(), null)).toList();
		}
	}

	/**
	 * loadDefaultIfAbsent makes settings saved without this key load the default instead of
	 * failing.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	String revision = "2025-07-15";

	/**
	 * Null by default; the node model then posts an empty body, while a non-null value is sent as
	 * JSON exactly as typed.
	 */
	@Widget(title = "Body", description = """
		
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
		minLengthValidation = IsNotEmptyValidation.class
	)
	String body = null;

	/**
	 * Defaults to the first mapper's identifier; MAPPERS is static, so it is already set up when
	 * this instance field is initialised, even though it is declared further down.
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
	 * Holds one mapper, built without the withBody() step, and it is the one the dialog offers and
	 * the default points to.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build(),
	};

	/**
	 * Runs only when the saved settings have no resultFormat string, and then loads the identifier
	 * "raw_response".
	 */
	private static final class ResponseMapperMigration
		implements NodeSettingsMigration<String>
	{
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(
				settings -> "raw_response")
				.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Finds the mapper by a linear search on the identifier; a value that matches none makes
	 * orElseThrow raise NoSuchElementException in configure or execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
				.orElseThrow();
	}
	
	/**
	 * Checks only revision and result format, rejecting null or empty values with a message that
	 * names the dialog field.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * An empty response type, which the node model passes to the mapper's spec and table methods.
	 */
	String getResponseType() {
		return "";
	}

}
