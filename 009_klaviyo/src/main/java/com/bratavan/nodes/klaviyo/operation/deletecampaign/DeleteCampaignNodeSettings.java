/*
 * Holds the dialog settings for the campaign DELETE node: the campaign id, the revision header
 * value and the result format. The WebUI framework builds the dialog from the annotations. The
 * model reads the fields directly, calls validateSettings during configure, and uses
 * getResponseMapper and getResponseType to build the output table and its spec. resultFormat
 * stores the identifier of one entry in MAPPERS; the choices provider lists those identifiers and
 * getResponseMapper looks them up again.
 */
package com.bratavan.nodes.klaviyo.operation.deletecampaign;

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
 * Deletes a campaign with the given campaign ID.
 */
// WebUI Node node settings
@SuppressWarnings("restriction")
class DeleteCampaignNodeSettings implements DefaultNodeSettings {

	/**
	 * No default is given. loadDefaultIfAbsent lets settings saved without this key load as null,
	 * which validateSettings then rejects.
	 */
	@Widget(title = "Id", description = """
			The campaign ID to be deleted
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent unchanged as the revision request header. This default is used when saved settings lack
	 * the key.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the first mapper's identifier. MAPPERS is static, so it is initialized before
	 * any instance reads it here.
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
	 * Offers one dialog choice per mapper, with the identifier as the stored value and the label
	 * as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Applies only when saved settings have no resultFormat key (getString returns null);
			// in that case the field becomes raw_response.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Adding an entry here extends both the dialog choices and the lookup in getResponseMapper.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build() 
	};

	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. If none matches,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	void validateSettings() throws InvalidSettingsException {
		// Checks run in field order and stop at the first failure, so only one missing value is
		// reported per call.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Passed to the mapper's getSpec and getTable as the response type.
	 */
	String getResponseType() {
	    return "";
	}
}
