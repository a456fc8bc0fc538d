/*
 * Holds the dialog settings for the metric-property-ids request: the metric id, the revision
 * header value and the result format, which picks one of two response mappers. MAPPERS defines a
 * structured Jolt-based table and a raw response. The choices provider lists these mappers for the
 * dialog, and getResponseMapper resolves the stored identifier back to a mapper. validateSettings
 * rejects empty values, and the node model calls it together with getResponseMapper during
 * configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getpropertyidsformetric;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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

class GetPropertyIdsForMetricNodeSettings implements DefaultNodeSettings { 

	@Widget(title = "Id", description = "The ID of the metric\n")
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;
    
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the metric property</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Order matters here: index 0 is the default result format, and the dialog lists the choices
	 * in this order.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder().useJoltMapping("""
					[{
					  "operation": "shift",
					  "spec": {
					    "data": {
					      "*": {
					        "type": "rows[#2][0]",
					        "id": "rows[#2][1]"
					      }
					    }
					  }
					}]""") //
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Each mapper's identifier becomes the stored setting value, and its label becomes the
			// text shown in the dialog.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Settings saved without a resultFormat key load as raw_response rather than the
			// structured default.
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
					.withMatcher(t -> t.getString("resultFormat", null) == null) //
					.build());
		}
	}

	ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. If no identifier matches,
		// orElseThrow throws NoSuchElementException, a case that validateSettings does not check.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only for null or empty text, in the order id, revision, result format, so the first
	 * missing value found is the one reported.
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

	String getResponseType() {
		// A fixed JSON:API media type, sent as the accept header and passed to the mapper for both
		// spec and table.
		return "application/vnd.api+json";
	}
}
