package com.bratavan.nodes.sentry.v0.operation.listatagsvalues;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for the "ListATagsValues" Node.
 * This node represents the GET method of the tags resource <code>/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/tags/{key}/values/</code>.<br>
 * Lists a Tag Value's values.   
 */
class ListATagsValuesNodeSettings {
  
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  /**
   * All three path values default to null, so a new node fails validation until each one is set.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;
  private static final String KEY_KEY = "key";
  private static final String KEY_DEFAULT_VALUE = null;
  private String key = KEY_DEFAULT_VALUE;
  
  /**
   * Order matters: index 0 is the default result format, and the dialog lists the entries in this
   * order. The Jolt spec moves the "name" of array element i to rows[i][0]. For example,
   * [{"name":"a"},{"name":"b"}] becomes [["a"],["b"]], giving two values for the single "Name"
   * column.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	      new TransformToTableMapper.Builder()
	            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"name\":\"rows[#2][0]\"}}}]")
	            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
	            .build(),
	      new SimpleResponseMapper.Builder().withBody().build()
	  };
  
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  
  /**
   * Saves current settings to the supplied config object.
   * @param settings the config object to store the settings into
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
    settings.addString(KEY_KEY, key);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }
  
  /**
   * Sets values from the supplied config object on the settings.
   * If values are not present, the settings value is set to the default value.
   * @param settings the config object to read the settings from
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    key = settings.getString(KEY_KEY, KEY_DEFAULT_VALUE);
    // A missing key falls back to "raw_response", not RESULT_FORMAT_DEFAULT_VALUE. New settings
    // and settings loaded without this key can therefore name different mappers.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }
  
  /**
   * Validates the values in this instance.
   * @throws InvalidSettingsException if there was an invalid setting
   */
  void validateSettings() throws InvalidSettingsException {
    // The empty string counts as missing because dialog text fields yield "" rather than null.
    // Whitespace-only values still pass.
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }
    if (key == null || key.isEmpty()) {
      throw new InvalidSettingsException("Value for “Key” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(String value) {
    organizationIdOrSlug = value;
  }
  
  String projectIdOrSlug() {
    return projectIdOrSlug;
  }

  void projectIdOrSlug(String value) {
    projectIdOrSlug = value;
  }
  
  String key() {
    return key;
  }

  void key(String value) {
    key = value;
  }
  
  String resultFormat() {
	return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  /**
   * The first mapper whose identifier equals the stored format wins. If none matches, orElseThrow
   * throws NoSuchElementException, both in configure and when the dialog loads.
   */
  ResponseMapper getResponseMapper() {
      final String resultFormat = resultFormat();
      return Arrays.stream(ListATagsValuesNodeSettings.MAPPERS)
              .filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
}
