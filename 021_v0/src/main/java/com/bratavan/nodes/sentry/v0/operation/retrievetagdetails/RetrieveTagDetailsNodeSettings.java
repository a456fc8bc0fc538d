/*
 * Holds the three path values and the chosen result format for the tag-details request, reads and
 * writes them as strings under fixed keys, and checks that none is missing. It also defines the
 * response mappers: the dialog offers them, the model resolves the stored format to one of them by
 * identifier, and a new object starts on the first. Path values start as null, so a fresh object
 * fails validateSettings until all three are set.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetagdetails;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class RetrieveTagDetailsNodeSettings {
  
  // Path Parameters
  
  /**
   * Organization Id or Slug
   */
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
  
  /**
   * Issue Id
   */
  private static final String ISSUE_ID_KEY = "issueId";
  private static final String ISSUE_ID_DEFAULT_VALUE = null;
  private String issueId = ISSUE_ID_DEFAULT_VALUE;
  
  /**
   * Key
   */
  private static final String KEY_KEY = "key";
  private static final String KEY_DEFAULT_VALUE = null;
  private String key = KEY_DEFAULT_VALUE;
  
  // Response
  
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      
      new TransformToTableMapper.Builder()
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"key\":\"rows[0][0]\",\"totalValues\":\"rows[0][1]\"}}]")
        .addBodyColumn(new DataColumnSpecCreator("Key", StringCell.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Total Values", LongCell.TYPE).createSpec())
        .build(),
    
      new SimpleResponseMapper.Builder()
        .withBody()
        .build()
  };
  
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  /**
   * A new object defaults to the first mapper, whose Jolt shift moves the reply's key and
   * totalValues fields into row 0, columns 0 and 1, so {"key":"browser","totalValues":12} becomes
   * one row with Key browser and Total Values 12.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  
  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(ISSUE_ID_KEY, issueId);
    settings.addString(KEY_KEY, key);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }
  
  void loadSettingsFrom(NodeSettingsRO settings) {
    // Missing keys fall back to the defaults, which are null for the path values, so an empty
    // settings object loads without error but then fails validation.
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    issueId = settings.getString(ISSUE_ID_KEY, ISSUE_ID_DEFAULT_VALUE);
    key = settings.getString(KEY_KEY, KEY_DEFAULT_VALUE);
    // A missing result format falls back to the identifier raw_response rather than to
    // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper throws later if no mapper carries that
    // identifier.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }
  
  void validateSettings() throws InvalidSettingsException {
    // Checks run in field order and stop at the first failure, so only one missing value is
    // reported per call; an empty string counts as missing just like null.
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (issueId == null || issueId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Issue Id” is required.");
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
  
  String issueId() {
    return issueId;
  }
  
  void issueId(String value) {
    issueId = value;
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
  
  ResponseMapper getResponseMapper() {
    String resultFormat = resultFormat();
    // Returns the first mapper whose identifier equals the stored format; if none matches, or the
    // format is null and so equals nothing, orElseThrow raises NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
  
}
