/*
 * Holds the dialog settings for the bulk suppression node: the revision header, the request body,
 * and the result format. The choices provider and getResponseMapper both read the static MAPPERS
 * array, so the dialog offers the same mappers that execution can resolve. A migration fills in
 * resultFormat for saved settings that lack it. The node model calls validateSettings during
 * configure.
 */
package com.bratavan.nodes.klaviyo.operation.bulksuppressprofiles;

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

class BulkSuppressProfilesNodeSettings implements DefaultNodeSettings {

	/**
	 * Builds one dialog choice per mapper from its identifier and label, in array order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Sent verbatim as the "revision" header value.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Sent as the JSON request body when non-null; a null body leads the model to send an empty
	 * body. validateSettings does not check this field.
	 */
	@Widget(title = "Body", description = "Suppresses one or more profiles from receiving marketing. Currently, supports email only. If a profile is not found with the given email, one will be created and immediately suppressed.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. "
			+ "The following formats are available:</p>\n" + "<p><b>Raw Response:</b> Returns the raw response "
			+ "in a single row with the following columns:</p>\n" + "<ul>\n" + "\t<li><b>status:</b> HTTP status code"
			+ "</li>\n" + "</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Supplies a value for resultFormat when loading saved settings that do not have it.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// The matcher fires only when "resultFormat" is absent or null, and the loaded value
			// becomes "raw_response".
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Finds the mapper whose identifier equals resultFormat. An identifier with no match throws
	 * NoSuchElementException, which surfaces from configure.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Exactly one mapper exists; its position at index 0 also makes it the default result format.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder().build(), };

	/**
	 * Rejects both null and empty values for revision and resultFormat, reporting the field's
	 * dialog title.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * The empty string is passed to both getSpec and getTable, keeping the configured spec and the
	 * produced table consistent.
	 */
	String getResponseType() {
		return "";
	}
}
