/*
 * Holds the dialog setting that chooses how the /stats reply becomes a table, and resolves it to
 * one of two response mappers. The first mapper reshapes the JSON counts into a single row of
 * seven integer columns. The second is a SimpleResponseMapper built with the body. resultFormat
 * stores a mapper identifier: the choices provider lists the identifiers, getResponseMapper finds
 * the matching one, and the migration fills a value when saved settings lack the key.
 */
package com.bratavan.nodes.runner.operation.getstats;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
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

class GetStatsNodeSettings implements DefaultNodeSettings {

	/**
	 * Each mapper becomes one dialog choice, with its identifier as the stored value and its label
	 * as the visible text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Dialog order follows MAPPERS, so the default at index 0 is listed first.
			return Arrays.stream(MAPPERS) //
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
					.toList();
		}
	}

	/**
	 * Describe the tabular output format.
	 */
	@Widget(title = "Result Format", //
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Executor Count:</b> Number of executors (or <tt>undefined</tt> if no access).</li>
						<li><b>Project Count:</b> Number of projects (or <tt>undefined</tt> if no access).</li>
						<li><b>Environment Count:</b> Number of environments (or <tt>undefined</tt> if no access).</li>
						<li><b>File Count:</b> Number of files (or <tt>undefined</tt> if no access).</li>
						<li><b>Schedule Count:</b> Number of schedules (or <tt>undefined</tt> if no access).</li>
						<li><b>Run Count:</b> Number of runs (or <tt>undefined</tt> if no access).</li>
						<li><b>User Count:</b> Number of users (or <tt>undefined</tt> if no access).</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = GetStatsNodeSettings.MAPPERS[0].identifier();

	/**
	 * Static, so it is ready at class load, before the instance initializer of resultFormat reads
	 * MAPPERS[0]. The shift spec moves each count field to a fixed index in row 0, and the indices
	 * follow the order of the addBodyColumn calls. For example, {"executorCount":3,"userCount":12}
	 * puts 3 at rows[0][0] under Executor Count and 12 at rows[0][6] under User Count.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"executorCount\":\"rows[0][0]\",\"projectCount\":\"rows[0][1]\",\"environmentCount\":\"rows[0][2]\",\"fileCount\":\"rows[0][3]\",\"scheduleCount\":\"rows[0][4]\",\"runCount\":\"rows[0][5]\",\"userCount\":\"rows[0][6]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Executor Count", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Project Count", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Environment Count", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("File Count", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Schedule Count", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("User Count", IntCell.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * When saved settings carry no resultFormat entry, this migration loads "raw_response" instead
	 * of the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(//
					(settings) -> {
						return "raw_response";
					}).withMatcher(t -> {
						// The null default of getString means the match covers both an absent key
						// and a stored null.
						return t.getString("resultFormat", null) == null;
					}).build());
		}
	}

	/**
	 * Scans MAPPERS for an equal identifier. A null or unmatched resultFormat makes orElseThrow
	 * raise NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Rejects only null or empty values. An unknown non-empty identifier passes here and fails
	 * later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * The same fixed type is sent as the accept header and handed to the mapper for both spec and
	 * table building.
	 */
	String getResponseType() {
		return "application/json";
	}
}
