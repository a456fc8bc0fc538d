/*
 * Stores the three options of the alert rule node, together with their config keys, defaults and
 * the two response mappers that the result format can name. The dialog and the model each keep an
 * instance. Each fills it through the accessor pairs or loadSettingsFrom and writes it with
 * saveSettingsTo. The result format is held as a mapper identifier and turned back into a mapper
 * by getResponseMapper. The first mapper uses a Jolt shift spec to place each JSON field into one
 * row: the n in rows[0][n] lines up with the n-th body column added after it. For example,
 * dateCreated goes to rows[0][20] and Date Created is the 21st column. The second mapper is built
 * with the body only.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveametricalertruleforanorganization;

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

class RetrieveAMetricAlertRuleForAnOrganizationNodeSettings {

  /** The config key for "organizationIdOrSlug". */
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";


  /** The default value for the field with config key "organizationIdOrSlug". */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  /**
   * Starts as null, so validateSettings rejects the settings until an organization id or slug is
   * set or loaded.
   */
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  /** The config key for "alertRuleId". */
  private static final String ALERT_RULE_ID_KEY = "alertRuleId";


  /** The default value for the field with config key "alertRuleId". */
  static final Integer ALERT_RULE_ID_DEFAULT_VALUE = 0;

  /**
   * These null limits leave the dialog's spinner unbounded, so the rule id may be any int,
   * including zero and negative values.
   */
  static final Integer ALERT_RULE_ID_MINIMUM_VALUE = null;

  static final Integer ALERT_RULE_ID_MAXIMUM_VALUE = null;

  /**
   * Initialised by unboxing the Integer default of 0; validateSettings places no check on this
   * value.
   */
  private int alertRuleId = ALERT_RULE_ID_DEFAULT_VALUE;

  /** The mapper for "resultFormat". */
  static final ResponseMapper[] MAPPERS = { new TransformToTableMapper.Builder()
      .useJoltMapping(
          "[{\"operation\":\"shift\",\"spec\":{\"environment\":\"rows[0][0]\",\"projects\":\"rows[0][1]\",\"queryType\":\"rows[0][2]\",\"resolveThreshold\":\"rows[0][3]\",\"dataset\":\"rows[0][4]\",\"thresholdType\":\"rows[0][5]\",\"eventTypes\":\"rows[0][6]\",\"owner\":\"rows[0][7]\",\"originalAlertRuleId\":\"rows[0][8]\",\"comparisonDelta\":\"rows[0][9]\",\"snooze\":\"rows[0][10]\",\"errors\":\"rows[0][11]\",\"id\":\"rows[0][12]\",\"name\":\"rows[0][13]\",\"organizationId\":\"rows[0][14]\",\"query\":\"rows[0][15]\",\"aggregate\":\"rows[0][16]\",\"timeWindow\":\"rows[0][17]\",\"triggers\":\"rows[0][18]\",\"dateModified\":\"rows[0][19]\",\"dateCreated\":\"rows[0][20]\",\"createdBy\":\"rows[0][21]\",\"monitorType\":\"rows[0][22]\",\"activations\":\"rows[0][23]\",\"activationCondition\":\"rows[0][24]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("Environment", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Projects", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Query Type", LongCell.LongCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Resolve Threshold", DoubleCell.DoubleCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Dataset", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Threshold Type", LongCell.LongCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Event Types", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Original Alert Rule Id", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Comparison Delta", DoubleCell.DoubleCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Snooze", BooleanCell.BooleanCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Organization Id", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Query", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Aggregate", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Time Window", LongCell.LongCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Triggers", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Date Modified", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Monitor Type", LongCell.LongCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Activations", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Activation Condition", LongCell.LongCellFactory.TYPE).createSpec()).build(),
      new SimpleResponseMapper.Builder().withBody().build()

  };


  /** The config key for "resultFormat". */
  private static final String RESULT_FORMAT_KEY = "resultFormat";


  /** The default value for the field with config key "resultFormat". */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  /**
   * Its default is the first mapper's identifier, read from MAPPERS. Static fields initialise in
   * text order, so MAPPERS must stay declared above that default.
   */
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * All three values are written under their keys, so loadSettingsFrom can restore the same state
   * from these settings.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addInt(ALERT_RULE_ID_KEY, alertRuleId);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(final NodeSettingsRO settings) {
    // Missing keys fall back to the defaults, so a configuration saved without these entries still
    // loads.
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    alertRuleId = settings.getInt(ALERT_RULE_ID_KEY, ALERT_RULE_ID_DEFAULT_VALUE);
    // A missing key yields the literal identifier raw_response, which getResponseMapper later
    // looks up among MAPPERS like any stored value.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the organization and the result format are checked, and an empty string fails the same
   * way as null.
   */
  void validateSettings() throws InvalidSettingsException {

    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }

    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(final String value) {
    organizationIdOrSlug = value;
  }

  int alertRuleId() {
    return alertRuleId;
  }

  void alertRuleId(final int value) {
    alertRuleId = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    // Returns the first mapper whose identifier equals the stored format. With no match,
    // orElseThrow raises NoSuchElementException, which surfaces in the dialog's load and in the
    // model's configure and execute.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
