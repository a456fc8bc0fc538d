/*
 * Holds the one dialog setting that picks how the /settings reply becomes a table, and resolves
 * that setting to a response mapper. MAPPERS holds the two options: a transform that reshapes the
 * JSON into one row of ten columns, and a SimpleResponseMapper built with the body. resultFormat
 * stores a mapper identifier. The choices provider offers the identifiers, getResponseMapper looks
 * up the stored one, and the migration supplies a value when saved settings lack the key. The node
 * model calls validateSettings, getResponseMapper and getResponseType in that order during
 * configure.
 */
package com.bratavan.nodes.runner.operation.getsettings;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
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

class GetSettingsNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one dialog choice per mapper, using the identifier as the stored value and the label
	 * as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Choices appear in MAPPERS order, so the default at index 0 comes first.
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
						<li><b>License Key:</b> </li>
						<li><b>License Description:</b> </li>
						<li><b>License Issued:</b> </li>
						<li><b>License Expires:</b> </li>
						<li><b>Smtp Url:</b> </li>
						<li><b>Time Zone:</b> </li>
						<li><b>Sender Email:</b> </li>
						<li><b>Version:</b> </li>
						<li><b>Cancel Pending Run After Minutes:</b> The time in minutes after which a pending run will be canceled.</li>
						<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = GetSettingsNodeSettings.MAPPERS[0].identifier();

	/**
	 * Because it is static, this array is filled when the class loads, before any instance
	 * initializer reads MAPPERS[0] for the resultFormat default. The shift spec moves each
	 * top-level JSON field into row 0 at a fixed index that follows the order of the addBodyColumn
	 * calls. For example, {"licenseKey":"A","version":"2"} places "A" at rows[0][0] under License
	 * Key and "2" at rows[0][7] under Version. The last two columns hold integers and the rest
	 * hold strings.
	 */
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"licenseKey\":\"rows[0][0]\",\"licenseDescription\":\"rows[0][1]\",\"licenseIssued\":\"rows[0][2]\",\"licenseExpires\":\"rows[0][3]\",\"smtpUrl\":\"rows[0][4]\",\"timeZone\":\"rows[0][5]\",\"senderEmail\":\"rows[0][6]\",\"version\":\"rows[0][7]\",\"cancelPendingRunAfterMinutes\":\"rows[0][8]\",\"cancelRunningRunAfterMinutes\":\"rows[0][9]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("License Key", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("License Description", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("License Issued", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("License Expires", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Smtp Url", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Time Zone", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Sender Email", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Version", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Cancel Pending Run After Minutes", IntCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCell.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder().withBody().build() };

	/**
	 * For saved settings with no resultFormat entry, this migration loads "raw_response" in place
	 * of the field's default identifier.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(//
					(settings) -> {
						return "raw_response";
					}).withMatcher(t -> {
						// getString returns the null default when the key is absent, so the
						// migration also applies when the key is stored with a null value.
						return t.getString("resultFormat", null) == null;
					}).build());
		}
	}

	/**
	 * Linear search by identifier. orElseThrow throws NoSuchElementException when no identifier
	 * matches, including when resultFormat is null, because equals(null) is false.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Only null or empty values are rejected here. A non-empty identifier that matches no mapper
	 * passes this check and fails later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * This fixed media type is sent as the accept header and is also passed to the mapper for both
	 * getSpec and getTable.
	 */
	String getResponseType() {
		return "application/json";
	}
}
