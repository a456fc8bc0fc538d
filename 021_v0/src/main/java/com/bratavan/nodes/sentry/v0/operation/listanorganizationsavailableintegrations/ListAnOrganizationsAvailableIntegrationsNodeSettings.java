/*
 * Holds the node's parameters in memory and moves them to and from KNIME NodeSettings under fixed
 * keys. Each optional query parameter pairs a value with an enabled flag, which the model checks
 * before adding it to the URL. MAPPERS lists the two ways to turn a response into a table.
 * resultFormat stores the chosen mapper's identifier, and getResponseMapper resolves it back to
 * the instance. The dialog and the model each own a separate instance, kept in step only through
 * save and load.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsavailableintegrations;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsAvailableIntegrationsNodeSettings {

  /**
   * These keys are the names inside stored settings. Renaming one makes previously saved values
   * load as defaults instead.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  private static final String PROVIDER_KEY_KEY = "providerKey";

  private static final String PROVIDER_KEY_DEFAULT_VALUE = null;

  private String providerKey = PROVIDER_KEY_DEFAULT_VALUE;

  private static final String PROVIDER_KEY_ENABLED_KEY = "providerKeyEnabled";

  private boolean providerKeyEnabled = false;

  private static final String FEATURES_KEY = "features";

  private static final String[] FEATURES_DEFAULT_VALUE = new String[1];

  private String[] features = FEATURES_DEFAULT_VALUE;

  private static final String FEATURES_ENABLED_KEY = "featuresEnabled";

  private boolean featuresEnabled = false;

  private static final String INCLUDE_CONFIG_KEY = "includeConfig";

  private static final boolean INCLUDE_CONFIG_DEFAULT_VALUE = false;

  private boolean includeConfig = false;

  private static final String INCLUDE_CONFIG_ENABLED_KEY = "includeConfigEnabled";

  private boolean includeConfigEnabled = false;


  /**
   * Index 0 is the default format, and the dialog lists the mappers in this order. The Jolt shift
   * takes each element of the top-level JSON array and writes its fields into rows[i][0..13],
   * where i is that element's position. The column numbers follow the order of the addBodyColumn
   * calls, so "id" becomes the Id column 0 and "gracePeriodEnd" becomes Grace Period End column
   * 13.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
              .useJoltMapping("""
                      [{"operation":"shift","spec":{"*":{"id":"rows[#2][0]","name":"rows[#2][1]","icon":"rows[#2][2]","domainName":"rows[#2][3]","accountType":"rows[#2][4]","scopes":"rows[#2][5]","status":"rows[#2][6]","provider":"rows[#2][7]","configOrganization":"rows[#2][8]","configData":"rows[#2][9]","externalId":"rows[#2][10]","organizationId":"rows[#2][11]","organizationIntegrationStatus":"rows[#2][12]","gracePeriodEnd":"rows[#2][13]"}}}]""")
              .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Icon", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Domain Name", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Account Type", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Scopes", JSONCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Provider", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Config Organization", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Config Data", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("External Id", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Organization Id", LongCell.LongCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Organization Integration Status", StringCell.StringCellFactory.TYPE).createSpec())
              .addBodyColumn(new DataColumnSpecCreator("Grace Period End", StringCell.StringCellFactory.TYPE).createSpec())
              .build(),
      new SimpleResponseMapper.Builder()
              .withBody()
              .build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * The default format is the first mapper's identifier, the table transform.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;


  /**
   * Every field is written, including values whose enabled flag is off, so they survive a save and
   * load round trip.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROVIDER_KEY_KEY, providerKey);
    settings.addBoolean(PROVIDER_KEY_ENABLED_KEY, providerKeyEnabled);
    settings.addStringArray(FEATURES_KEY, features);
    settings.addBoolean(FEATURES_ENABLED_KEY, featuresEnabled);
    settings.addBoolean(INCLUDE_CONFIG_KEY, includeConfig);
    settings.addBoolean(INCLUDE_CONFIG_ENABLED_KEY, includeConfigEnabled);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * Each key missing from the settings falls back to a default. A missing result format key yields
   * the identifier "raw_response".
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    providerKey = settings.getString(PROVIDER_KEY_KEY, PROVIDER_KEY_DEFAULT_VALUE);
    providerKeyEnabled = settings.getBoolean(PROVIDER_KEY_ENABLED_KEY, false);
    features = settings.getStringArray(FEATURES_KEY, FEATURES_DEFAULT_VALUE);
    featuresEnabled = settings.getBoolean(FEATURES_ENABLED_KEY, false);
    includeConfig = settings.getBoolean(INCLUDE_CONFIG_KEY, false);
    includeConfigEnabled = settings.getBoolean(INCLUDE_CONFIG_ENABLED_KEY, false);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Only the organization and the result format are required. Optional parameters are not checked,
   * even when enabled. The dialog calls this before writing, and the model calls it in configure.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException( "Value for " + '\u201C' + "Organization Id or Slug" + '\u201D' + " is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException( "Value for " + '\u201C' + "Result Format" + '\u201D' + " is required.");
    }
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }
  
  void organizationIdOrSlug(final String value) {
    organizationIdOrSlug = value;
  }
  
  String providerKey() {
    return providerKey;
  }
  
  void providerKey(final String value) {
    providerKey = value;
  }
  
  boolean providerKeyEnabled() {
    return providerKeyEnabled;
  }
  
  void providerKeyEnabled(final boolean value) {
    providerKeyEnabled = value;
  }
  
  /**
   * Returns the stored array itself, so the caller and this object share it.
   */
  String[] features() {
    return features;
  }
  
  void features(final String[] value) {
    features = value;
  }
  
  boolean featuresEnabled() {
    return featuresEnabled;
  }
  
  void featuresEnabled(final boolean value) {
    featuresEnabled = value;
  }
  
  boolean includeConfig() {
    return includeConfig;
  }
  
  void includeConfig(final boolean value) {
    includeConfig = value;
  }
  
  boolean includeConfigEnabled() {
    return includeConfigEnabled;
  }
  
  void includeConfigEnabled(final boolean value) {
    includeConfigEnabled = value;
  }
  
  String resultFormat() {
    return resultFormat;
  }
  
  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Searches MAPPERS by identifier and returns the first match. orElseThrow throws
   * NoSuchElementException when no mapper has the stored identifier.
   */
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
