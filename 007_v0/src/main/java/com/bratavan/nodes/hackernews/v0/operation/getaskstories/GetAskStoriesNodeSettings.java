/*
 * Holds the one dialog setting of the ask-stories node, the result format, and resolves it to a
 * response mapper. Everything reads the MAPPERS array: the dialog choices, the field default and
 * the lookup in getResponseMapper. A stored format therefore works only if some mapper's
 * identifier equals it. Saved settings with no result format are migrated to "raw_response".
 */
package com.bratavan.nodes.hackernews.v0.operation.getaskstories;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class GetAskStoriesNodeSettings implements DefaultNodeSettings {

	/**
	 * Only one mapper is registered, so the dialog shows a single choice and that mapper's
	 * identifier is the default.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { new SimpleResponseMapper.Builder()
			.withBody()
			.build() };

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Each mapper becomes one choice: its identifier is the value stored in resultFormat,
			// and its label is the text shown.
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	/**
	 * Supplies a value for settings that were saved without a resultFormat key.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// settings without a stored result format fall back to the raw response
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(s -> s.getString("resultFormat", null) == null)
					.build());
		}
	}

	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Scans MAPPERS in order and returns the first identifier match; if none matches, orElseThrow
	 * throws NoSuchElementException, so configure and execute both fail for an unknown format.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Rejects only null or empty values; a non-empty unknown identifier passes here and fails
	 * later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}
}
