/*
 * Holds the node's two settings, the organization id or slug and the result format, plus the
 * response mappers the format selects from. saveSettingsTo and loadSettingsFrom copy the fields to
 * and from NodeSettings under fixed keys. validateSettings rejects empty values, and
 * getResponseMapper resolves the stored format string to one entry of MAPPERS by identifier. The
 * dialog and the model each own an instance and share values only through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmetricalertrules;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

// This class contains the settings of the List an organization's metric alert rules nodes.
class ListAnOrganizationsMetricAlertRulesNodeSettings {

  /**
   * This is the stored key; changing it would make existing saved settings load the default
   * instead.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * A null default means a new node fails validateSettings until an organization is entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  /**
   * The built-in response mappers
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
      new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"environment\":\"rows[#2][0]\",\"projects\":\"rows[#2][1]\",\"queryType\":\"rows[#2][2]\",\"resolveThreshold\":\"rows[#2][3]\",\"dataset\":\"rows[#2][4]\",\"thresholdType\":\"rows[#2][5]\",\"eventTypes\":\"rows[#2][6]\",\"owner\":\"rows[#2][7]\",\"originalAlertRuleId\":\"rows[#2][8]\",\"comparisonDelta\":\"rows[#2][9]\",\"snooze\":\"rows[#2][10]\",\"errors\":\"rows[#2][11]\",\"id\":\"rows[#2][12]\",\"name\":\"rows[#2][13]\",\"organizationId\":\"rows[#2][14]\",\"query\":\"rows[#2][15]\",\"aggregate\":\"rows[#2][16]\",\"timeWindow\":\"rows[#2][17]\",\"triggers\":\"rows[#2][18]\",\"dateModified\":\"rows[#2][19]\",\"dateCreated\":\"rows[#2][20]\",\"createdBy\":\"rows[#2][21]\",\"monitorType\":\"rows[#2][22]\",\"activations\":\"rows[#2][23]\",\"activationCondition\":\"rows[#2][24]\"}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Query Type", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Resolve Threshold", DoubleCell.DoubleCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Dataset", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Threshold Type", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Event Types", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Original Alert Rule Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Comparison Delta", DoubleCell.DoubleCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.BooleanCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Organization Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Query", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Aggregate", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Time Window", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Triggers", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Date Modified", ZonedDateTimeCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Monitor Type", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Activations", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Activation Condition", LongCell.LongCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder()
          .withBody()
          .build()
  };

  /**
   * This is the stored key for the chosen mapper's identifier.
   */
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * MAPPERS[0], the table mapper, is the default. Its Jolt shift spec sends each field of the n-th
   * array element to rows[n][k]. For example, the "name" of element 3 lands in rows[3][13], the
   * fourteenth added column "Name". The 25 spec positions must therefore stay aligned with the 25
   * addBodyColumn calls.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


  /**
   * Saves user settings to the given node settings object.<br/> The settings are dumped into node settings object and
   * internal fields are updated.
   *
   * @param settings the node settings object to save to
   */
  void saveSettingsTo(final NodeSettingsWO settings) {

    // Strings are written as they are, null included, so an unset organization is saved and
    // reloaded as null.
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Loads settings from the given node settings object and updates internal fields.<br/> The default values will be used
   * if any setting is missing.
   *
   * @param settings the node settings object to load from
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {

    // A missing organization key gives back the null default, which validateSettings then rejects.
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    // A missing result-format key yields "raw_response", which getResponseMapper must then find
    // among the MAPPERS identifiers.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Validates the current internal state of node settings fields.
   *
   * @throws InvalidSettingsException If a setting is missing or invalid.
   */
  void validateSettings() throws InvalidSettingsException {

    // Null and empty are both rejected; whitespace-only text passes.
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cOrganization Id or Slug\u201d is required.");
    }

    // Only presence is checked here. Whether the value names a known mapper is decided in
    // getResponseMapper.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  /**
   * The dialog calls this setter, and it stores the value without checks, so validation needs a
   * separate validateSettings call.
   */
  void organizationIdOrSlug(final String value) {
    organizationIdOrSlug = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {

    final String resultFormat = resultFormat();
    // Searches MAPPERS in order and returns the first mapper whose identifier equals the stored
    // string. A value that matches none, null included, makes orElseThrow throw
    // NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
