/*
 * Holds the dialog settings for the push-token delete node: the token id, the API revision header
 * value, and the result format. resultFormat stores a mapper identifier. It is offered through
 * ResponseMapperChoicesProvider, filled in by ResponseMapperMigration for older saved settings,
 * and resolved back to a mapper by getResponseMapper. The node model calls validateSettings from
 * configure and the other two accessors from both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.deletepushtoken;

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

class DeletePushTokenNodeSettings implements DefaultNodeSettings {

	/**
	 * This value is substituted into the request path. When a saved configuration lacks the key,
	 * the default null is loaded, which validation then rejects.
	 */
	@Widget(title = "Id", description = "The value of the push token to delete\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@SuppressWarnings("unused")
	String id = null;


	/**
	 * This value is sent as the "revision" request header. A saved configuration missing the key
	 * falls back to this default.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@SuppressWarnings("unused")
	String revision = "2025-07-15";


	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
		\t<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@SuppressWarnings("unused")
	String resultFormat = MAPPERS[0].identifier();

	
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
			// The provider produces one dialog choice per entry of MAPPERS, using each mapper's
			// identifier and label.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}
	
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Settings saved without a resultFormat key load as "raw_response". That string must
			// equal a mapper identifier, or getResponseMapper will throw.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}

	/**
	 * MAPPERS holds a single SimpleResponseMapper, so the dialog offers exactly one format.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build()
	};


	
	/**
	 * This method does a linear search by identifier. An unmatched resultFormat makes orElseThrow
	 * raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}	
		
	/**
	 * The checks run in field order, and only the first missing field is reported. An empty string
	 * counts as missing, but whitespace passes.
	 */
	void validateSettings() throws InvalidSettingsException {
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
	 * An empty type string is what gets passed to the mapper's getSpec and getTable.
	 */
	String getResponseType() {
				return "";
	}
}
