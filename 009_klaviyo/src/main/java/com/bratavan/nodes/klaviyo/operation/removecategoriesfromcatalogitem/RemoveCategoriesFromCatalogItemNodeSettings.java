/*
 * Holds the dialog settings for the remove-categories node: the compound item id, the revision
 * header value, an optional JSON body and a result format. The choices provider lists each entry
 * of MAPPERS, getResponseMapper resolves the saved identifier back to one, and the migration fills
 * "raw_response" into settings saved without a resultFormat key. validateSettings is called from
 * the node model's configure and rejects a missing id, revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.removecategoriesfromcatalogitem;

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

class RemoveCategoriesFromCatalogItemNodeSettings implements DefaultNodeSettings {
	/**
	 * Offers one dialog choice per mapper, using its identifier as the stored value and its label
	 * as the display text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	@Widget(title = "Id", description = "The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body;

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. \
			The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the \
			following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The matcher fires only when the resultFormat key is absent, because getString then returns
	 * the given default null; such settings get "raw_response", and getResponseMapper works only
	 * if that equals a mapper identifier.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
				ConfigMigration.builder(settings -> "raw_response")
				.withMatcher(t -> t.getString("resultFormat", null) == null)
				.build());
		}
	}

	/**
	 * With a single mapper the dialog offers exactly one format, and it is also the default.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build()
	};

	ResponseMapper getResponseMapper() {
		// An identifier that matches no mapper makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	String getResponseType() {
		// This empty string is passed to both getSpec and getTable, keeping the spec and the
		// produced table in step.
		return "";
	}

	void validateSettings() throws InvalidSettingsException {
		// Checks run in field order, so when several values are missing only the message for id,
		// the first one, is shown.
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
