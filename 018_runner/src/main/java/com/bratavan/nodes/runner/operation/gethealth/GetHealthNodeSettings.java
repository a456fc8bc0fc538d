/*
 * Holds the settings for the health check request, which takes no parameters of its own besides
 * the result format. The MAPPERS array supplies the dialog's format choices. Through
 * getResponseMapper, it also supplies the mapper that GetHealthNodeModel uses in configure and
 * execute, and getResponseType gives both the accept header and the mapper's media type.
 */
package com.bratavan.nodes.runner.operation.gethealth;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

@SuppressWarnings("restriction")
class GetHealthNodeSettings implements DefaultNodeSettings {

	/**
	 * New nodes default to the structured table, the first mapper. Stored settings without this
	 * key are migrated instead.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Uptime:</b> </li>
				<li><b>Status:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(GetHealthNodeSettings.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * Builds one choice per mapper, in array order, storing the identifier and showing the label.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettings.DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	// Settings stored without a result format fall back to the raw response.
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			// Applies only when the stored settings hold no resultFormat string, and then yields
			// "raw_response". That value must match a mapper identifier for the later lookup to
			// succeed.
			return Arrays.asList(ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
	}

	/**
	 * The Jolt shift puts the reply's uptime field into rows[0][0], read as the Uptime double
	 * column, and status into rows[0][1], the Status string column. Other fields in the reply are
	 * not carried into the row.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"uptime\":\"rows[0][0]\",\"status\":\"rows[0][1]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Uptime", DoubleCell.DoubleCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * Resolves resultFormat by identifier, and a null or unknown value throws
	 * NoSuchElementException. configure avoids this for null or empty values by validating first.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

	/**
	 * Always application/json: it is sent as the accept header and passed to the mapper for both
	 * the spec and the table.
	 */
	String getResponseType() {
		return "application/json";
	}

	/**
	 * Only the format is required here, since the request takes no other input.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

}
