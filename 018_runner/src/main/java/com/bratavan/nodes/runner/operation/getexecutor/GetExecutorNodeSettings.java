/*
 * Holds the dialog settings for fetching one executor: the record ID and which response mapper
 * turns the reply into a table. The mappers form a fixed static array. The first parses the JSON
 * body into twelve typed columns, the second is a simple mapper built with the body, and
 * resultFormat stores the chosen mapper's identifier. The choices provider offers the dialog each
 * array entry, and the migration fills resultFormat for settings saved without it. The node model
 * calls validateSettings, getResponseMapper and getResponseType during configure and execute.
 */
package com.bratavan.nodes.runner.operation.getexecutor;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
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

class GetExecutorNodeSettings implements DefaultNodeSettings {

	@Widget(title = "ID", description = """
	Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
	""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;
	
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
		<li><b>Kind:</b> </li>
		<li><b>Description:</b> </li>
		<li><b>Tags:</b> </li>
		<li><b>Version:</b> </li>
		<li><b>Deletable:</b> </li>
		<li><b>Status:</b> </li>
		<li><b>Created At:</b> </li>
		<li><b>Updated At:</b> </li>
		<li><b>Paused:</b> </li>
		<li><b>Last Seen At:</b> </li>
		<li><b>Run Count:</b> </li>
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
   * Referenced only as a class literal in an annotation, hence the warning suppression; it offers
   * one choice per MAPPERS entry, in array order, with the identifier as value and the label as
   * display text.
   */
  @SuppressWarnings("unused")
  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
  	@Override
  	public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
  			throws StateComputationFailureException {
  		return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
  	}
  }

  /**
   * Applies when saved settings have no resultFormat string: the matcher sees getString return
   * null, and "raw_response" is loaded instead of the field's default of the first mapper.
   */
  @SuppressWarnings("unused")
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
  	@Override
  	public List<ConfigMigration<String>> getConfigMigrations() {
  		return Arrays.asList(
  				ConfigMigration.builder(settings -> "raw_response")
  				.withMatcher(t -> t.getString("resultFormat", null) == null)
  				.build()
  		);
  	}
  }

  /**
   * The Jolt shift sends each top-level field of the response JSON to one cell of row 0, and that
   * index must match the position of the addBodyColumn call. _id goes to index 0, the ID column,
   * and runCount to index 11, the Run Count column. A reply {"_id":"a","runCount":3} thus puts "a"
   * under ID and 3 under Run Count. Adding or reordering a column means changing both lists
   * together.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
  		new TransformToTableMapper.Builder()
  			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\",\"tags\":\"rows[0][3]\",\"version\":\"rows[0][4]\",\"deletable\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"createdAt\":\"rows[0][7]\",\"updatedAt\":\"rows[0][8]\",\"paused\":\"rows[0][9]\",\"lastSeenAt\":\"rows[0][10]\",\"runCount\":\"rows[0][11]\"}}]")
  			.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Version", StringCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCell.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.TYPE).createSpec()).build(),
  		new SimpleResponseMapper.Builder().withBody().build()
  };

  /**
   * Linear search by identifier; if resultFormat matches no entry, orElseThrow throws
   * NoSuchElementException, which then surfaces from configure or execute.
   */
  ResponseMapper getResponseMapper() {
  	return Arrays.stream(MAPPERS)
  			.filter(m -> m.identifier().equals(resultFormat))
  			.findFirst()
  			.orElseThrow();
  }

  /**
   * Fixed to JSON; the node models send it as the Accept header and pass it to the mapper for both
   * the spec and the table.
   */
  String getResponseType() {
  	return "application/json";
  }
	
	/**
	 * Both fields must be non-null and non-empty; the ID is checked first, so when both are
	 * missing only the ID message is reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
    	throw new InvalidSettingsException("Value for \u201CID\u201D is required.");
  	}
		if (resultFormat == null || resultFormat.isEmpty()) {
    	throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
  	}
	}
}
