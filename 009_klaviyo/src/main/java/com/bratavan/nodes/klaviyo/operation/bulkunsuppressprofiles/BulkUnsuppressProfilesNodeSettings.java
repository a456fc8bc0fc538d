/*
 * Holds the dialog settings of the bulk profile unsuppression node: the revision header value, the
 * raw JSON body and the key of the response mapper. The model calls validateSettings in configure,
 * then getResponseMapper and getResponseType in both configure and execute, so both steps resolve
 * the same mapper. The result format choices and the lookup both come from the static MAPPERS
 * array, which holds one SimpleResponseMapper. Saved settings without a format are migrated to a
 * fixed identifier.
 */
package com.bratavan.nodes.klaviyo.operation.bulkunsuppressprofiles;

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
 * Node settings for the Klaviyo Bulk Unsuppress Profiles node: API revision,
 * request body and the format used to map the response to the output table.
 */
@SuppressWarnings("restriction")
class BulkUnsuppressProfilesNodeSettings implements DefaultNodeSettings {
	/**
	 * Produces one dialog choice per MAPPERS entry, with the mapper identifier as stored value and
	 * its label as display text.
	 */
	private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}

	}


		/**
		 * Sent unmodified as the revision HTTP header; loading saved settings that lack this key
		 * uses this default instead of failing.
		 */
		@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
		String revision = "2025-07-15";
	

		/**
		 * Passed to the request as the JSON payload without any parsing; the default null makes
		 * the model send an empty body with no content type.
		 */
		@Widget(title = "Body", description = """
			Unsuppresses one or more profiles from receiving marketing. Currently, supports email only. If a profile is not
		found with the given email, no action will be taken.
		""")
		@Migrate(loadDefaultIfAbsent = true)
		@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
		String body = null;
		
		
		
		
	/**
	 * Must equal the identifier of some MAPPERS entry or getResponseMapper throws; the default is
	 * valid because the static MAPPERS array is initialised before any instance field.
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
	 * Fires only when the stored config has no resultFormat string, then loads the value
	 * raw_response; configs that have the key are untouched by this migration.
	 */
	private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}

	}

	/**
	 * Single source for both dialog choices and lookup, so an entry added here becomes selectable
	 * and resolvable without other changes in this class.
	 */
	private final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build() };

	/**
	 * Linear search by identifier returning the first match; throws NoSuchElementException when
	 * nothing matches, including when resultFormat is null, since equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Only revision and resultFormat are checked; the body is not validated here and may be null
	 * or empty.
	 */
	void validateSettings() throws InvalidSettingsException {


		if (revision == null || revision.isEmpty())
			throw new InvalidSettingsException("Value for “Revision” is required.");

		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");

	}

	/**
	 * Passed unchanged to the mapper in both configure and execute, keeping spec and table
	 * consistent.
	 */
	String getResponseType() {
		return "";
	}


}
