/*
 * Holds the dialog settings for adding profiles to a list: the list id, the API revision, an
 * optional JSON body and the result format. The model reads these fields directly, calls
 * validateSettings during configure, and uses getResponseMapper and getResponseType to build its
 * output. The result format is a mapper identifier drawn from MAPPERS, which here holds a single
 * raw-response mapper. A migration fills in the result format for stored settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.addprofilestolist;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class AddProfilesToListNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one dialog choice for each entry of MAPPERS. Each mapper's identifier is the stored
	 * value and its label is the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";

	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	String body = null;

	/**
	 * Defaults to the first mapper's identifier. MAPPERS is declared below, but it is static, so
	 * it is set when the class loads, before this instance initialiser reads it.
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

	private static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };

	/**
	 * Matches only stored settings that have no resultFormat string, and loads "raw_response" for
	 * them instead of leaving the field unset.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays
					.asList(ConfigMigration.builder((final NodeSettingsRO settings) -> "raw_response")
							.withMatcher(s -> s.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Finds the mapper whose identifier equals resultFormat. A value that matches no entry makes
	 * orElseThrow throw NoSuchElementException, which surfaces in configure or execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Empty for this operation. The model passes it to the mapper's getSpec and getTable but sends
	 * no accept header here.
	 */
	String getResponseType() {
		return "";
	}

	/**
	 * Checks the fields in order and reports only the first one that is missing. body is not
	 * checked, so a null body reaches execute and is posted as an empty request.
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
}
