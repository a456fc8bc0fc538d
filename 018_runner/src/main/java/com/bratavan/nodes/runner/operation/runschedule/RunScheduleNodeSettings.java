/*
 * Holds the dialog settings of the Run Schedule node and picks the response mapper they name. Two
 * mappers sit in a fixed static array: a structured one that turns the JSON reply into one row of
 * typed columns, and a raw one. The dialog offers them as choices by identifier, resultFormat
 * stores the chosen identifier, and getResponseMapper looks it up again at configure and execute
 * time. A migration fills in a result format for stored settings that lack one, and
 * validateSettings rejects empty values before the mapper is used.
 */
package com.bratavan.nodes.runner.operation.runschedule;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.DoubleCell.DoubleCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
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

/**
 * Contains the parameters of the Run Schedule node.
 */
class RunScheduleNodeSettings implements DefaultNodeSettings {

  /**
   * Offers one choice per entry in MAPPERS, in array order, using each mapper's identifier as the
   * stored value and its label as the shown text, so adding a mapper to the array is enough to
   * make it selectable.
   */
  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
    @Override
    public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
      return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    }
  }

  /**
   * Schedule id put into the request path; it starts as null and loadDefaultIfAbsent keeps it null
   * when stored settings lack the key, so validateSettings rejects it until a value is entered.
   */
  @Widget(
          title = "ID",
          description = """
        \tStringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
        """
  )
  @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

  /**
   * Identifier of the chosen mapper, defaulting to the first entry of MAPPERS, the structured
   * table; it must equal some mapper's identifier or getResponseMapper throws.
   */
  @Widget(
          title = "Result Format",
          description = """
        \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        \tand columns.</p>
        \t<ul>
        \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
        \t\t<li><b>Kind:</b> </li>
        \t\t<li><b>Environment:</b> </li>
        \t\t<li><b>Schedule:</b> </li>
        \t\t<li><b>Description:</b> </li>
        \t\t<li><b>Active:</b> </li>
        \t\t<li><b>Status:</b> </li>
        \t\t<li><b>Cancelable:</b> </li>
        \t\t<li><b>Deletable:</b> </li>
        \t\t<li><b>Retryable:</b> </li>
        \t\t<li><b>Artifact:</b> </li>
        \t\t<li><b>Created At:</b> </li>
        \t\t<li><b>Updated At:</b> </li>
        \t\t<li><b>Created By:</b> </li>
        \t\t<li><b>Updated By:</b> </li>
        \t\t<li><b>Started At:</b> </li>
        \t\t<li><b>Finished At:</b> </li>
        \t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
        See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
        \t\t<li><b>Source:</b> </li>
        \t\t<li><b>Tags:</b> </li>
        \t\t<li><b>Executor:</b> </li>
        \t\t<li><b>Estimated Running Duration in Seconds:</b> </li>
        \t</ul>
        \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        \t<ul>
        \t\t<li><b>body:</b> Response body</li>
        \t\t<li><b>status:</b> HTTP status code</li>
        \t</ul>
        """
  )
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The Jolt shift spec copies each top-level field of the reply into row 0 at a fixed column
	 * index, _id to 0, kind to 1 and so on up to estimatedRunningDurationInSeconds at 21, and the
	 * addBodyColumn calls list the 22 columns in that same index order. Nested values such as
	 * environment, schedule, tags and the created-by and updated-by fields become JSON cells,
	 * timestamps become zoned date-time cells and flags become booleans. The second entry is the
	 * raw alternative, built with the body included.
	 */
	private final static ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder() //
      			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"environment\":\"rows[0][2]\",\"schedule\":\"rows[0][3]\",\"description\":\"rows[0][4]\",\"active\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"cancelable\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\",\"retryable\":\"rows[0][9]\",\"artifact\":\"rows[0][10]\",\"createdAt\":\"rows[0][11]\",\"updatedAt\":\"rows[0][12]\",\"createdBy\":\"rows[0][13]\",\"updatedBy\":\"rows[0][14]\",\"startedAt\":\"rows[0][15]\",\"finishedAt\":\"rows[0][16]\",\"project\":\"rows[0][17]\",\"source\":\"rows[0][18]\",\"tags\":\"rows[0][19]\",\"executor\":\"rows[0][20]\",\"estimatedRunningDurationInSeconds\":\"rows[0][21]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Environment", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Schedule", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Active", BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Cancelable", BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Retryable", BooleanCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Artifact", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Started At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Finished At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Project", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Source", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Executor", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Estimated Running Duration in Seconds", DoubleCellFactory.TYPE).createSpec()) //
      .build(),
			new SimpleResponseMapper.Builder().withBody().build(),
	};

  /**
   * Stored settings with no resultFormat string are given "raw_response"; the matcher finds the
   * missing key by passing null as the default to getString, and the loaded value is then looked
   * up like any other, so it has to match an identifier in MAPPERS.
   */
  private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
	  @Override
	  public List<ConfigMigration<String>> getConfigMigrations() {
	    // The lambda ignores the old settings and always yields the same value.
	    return Arrays.asList(ConfigMigration.builder((final NodeSettingsRO old) -> "raw_response")
	      .withMatcher(t -> t.getString("resultFormat", null) == null)
	      .build());
	  }
	}

	/**
	 * Searches MAPPERS in order for the first identifier equal to resultFormat; orElseThrow raises
	 * NoSuchElementException when nothing matches, including when resultFormat is null.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Called from configure before the mapper lookup; a null or empty id and a null or empty
	 * result format are each reported with their own message.
	 */
	void validateSettings() throws InvalidSettingsException {
	  if (this.id == null || this.id.isEmpty()) {
      throw new InvalidSettingsException("Value for “ID” is required.");
	  }
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Fixed JSON media type, used both as the accept header and as the format the mapper reads and
	 * describes.
	 */
	String getResponseType() {
	  return "application/json";
	}
}
