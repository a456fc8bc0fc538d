/*
 * Holds the node's three string settings (organization identifier, project identifier and result
 * format) and serializes them under fixed keys. The dialog and the model each keep their own
 * instance. They share MAPPERS, the fixed list of response mappers whose identifiers are the valid
 * result-format values, and getResponseMapper resolves the stored identifier to one of them.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsdebuginformationfiles;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAProjectsDebugInformationFilesNodeSettings {
    
  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
  
  /**
   * A null default makes an unconfigured node fail validateSettings until both identifiers are
   * entered.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
  
  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
  
  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";
  
  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;
  
  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  /**
   * Holds one mapper built with withBody, so the dialog offers a single choice, and that mapper's
   * identifier is the default format.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder()
      .withBody()
      .build()
  };

  private static final String RESULT_FORMAT_KEY = "resultFormat";
  
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
  
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }
  
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
    projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);
    // When the key is absent, the fallback is the literal raw_response rather than
    // RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper succeeds only if that text equals an
    // identifier in MAPPERS.
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }
  
  /**
   * Checks run in field order and stop at the first failure, so with both identifiers empty only
   * the organization message is raised.
   */
  void validateSettings() throws InvalidSettingsException {
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }
    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
    
  }

  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }
  
  void organizationIdOrSlug(final String value) {
    this.organizationIdOrSlug = value;
  }
  
  String projectIdOrSlug() {
    return projectIdOrSlug;
  }
  
  void projectIdOrSlug(final String value) {
    this.projectIdOrSlug = value;
  }

  String resultFormat() {
    return resultFormat;
  }
  
  void resultFormat(final String value) {
    this.resultFormat = value;
  }

  /**
   * Returns the first mapper whose identifier equals the stored format. With no match, orElseThrow
   * throws NoSuchElementException. A null format matches nothing, since equals(null) is false, and
   * ends the same way.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays.stream(MAPPERS)
      .filter(m -> m.identifier().equals(resultFormat))
      .findFirst().orElseThrow();
  }
}
