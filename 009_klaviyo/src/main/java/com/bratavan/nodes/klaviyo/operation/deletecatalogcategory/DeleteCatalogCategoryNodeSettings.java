/*
 * Holds the dialog settings for the catalog category DELETE node: the compound category id, the
 * revision header value and the result format. The WebUI framework builds the dialog from the
 * field annotations. The model reads the fields directly and calls validateSettings in configure.
 * getResponseMapper and getResponseType supply the mapper and type used for both the spec and the
 * output table. resultFormat holds a mapper identifier drawn from MAPPERS, which the choices
 * provider lists and getResponseMapper resolves.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogcategory;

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
 * Deletes a catalog category. Only categories of the <tt>$default</tt> catalog of the <tt>$custom</tt>
 * integration are supported.
 */
// WebUI Node node settings
@SuppressWarnings("restriction")
class DeleteCatalogCategoryNodeSettings implements DefaultNodeSettings {

	/**
	 * Starts as null; loadDefaultIfAbsent keeps null for settings saved without this key, and
	 * validateSettings rejects null or empty.
	 */
	@Widget(title = "Id", description = """
			The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Copied as-is into the revision request header. The default shown is used when saved settings
	 * lack the key.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Initialized from the first entry of MAPPERS, which as a static field is already set when
	 * instances are created.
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
	 * Builds one choice per mapper: the identifier is what gets stored, the label is what the
	 * dialog shows.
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
			// Triggers only when the saved settings have no resultFormat value, and then supplies
			// raw_response for the field.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * Holds a single SimpleResponseMapper. Entries here drive both the dialog choices and the
	 * lookup below.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build() 
	};

	ResponseMapper getResponseMapper() {
		// Picks the first mapper whose identifier equals resultFormat. An unknown identifier makes
		// orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	void validateSettings() throws InvalidSettingsException {
		// Fields are checked in order and the first empty one ends the call, so one missing value
		// is reported at a time.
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
	 * Given to the mapper's getSpec and getTable as the response type argument.
	 */
	String getResponseType() {
	    return "";
	}
}
