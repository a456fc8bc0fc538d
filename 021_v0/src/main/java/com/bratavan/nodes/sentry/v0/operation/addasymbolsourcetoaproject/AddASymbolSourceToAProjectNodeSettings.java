/*
 * Holds the node's four string settings with their storage keys and defaults, and validates them.
 * The dialog writes values through the setters, validates and saves; the model loads the same keys
 * and reads the getters when building the request. The result format is stored as a mapper
 * identifier and resolved back to a mapper from MAPPERS on demand.
 */
package com.bratavan.nodes.sentry.v0.operation.addasymbolsourcetoaproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of AddASymbolSourceToAProject.
 */
class AddASymbolSourceToAProjectNodeSettings {

  // Organization Id or Slug

  private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

  /**
   * A null default leaves the field unset until a value is saved; validateSettings rejects it.
   */
  private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

  // Project Id or Slug

  private static final String PROJECT_ID_OR_SLUG_KEY = "projectIdOrSlug";

  private static final String PROJECT_ID_OR_SLUG_DEFAULT_VALUE = null;

  private String projectIdOrSlug = PROJECT_ID_OR_SLUG_DEFAULT_VALUE;

  // Body

  private static final String BODY_KEY = "body";

  /**
   * The example body is read from a resource next to this class when the class loads, so fresh
   * settings start with it filled in.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AddASymbolSourceToAProjectNodeSettings.class);

  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  private String body = BODY_DEFAULT_VALUE;
  
  // Result Format
  
  static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().withBody().build(),
  };
  
  private static final String RESULT_FORMAT_KEY = "resultFormat";

  /**
   * The default is the identifier of the single mapper in MAPPERS.
   */
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  /**
   * Keys here must match those read in loadSettingsFrom, or saved values fall back to defaults on
   * load.
   */
  void saveSettingsTo(final NodeSettingsWO settings) {
    settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);

    settings.addString(PROJECT_ID_OR_SLUG_KEY, projectIdOrSlug);

    settings.addString(BODY_KEY, body);

    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  /**
   * A missing key falls back to its default; for the result format the fallback is the literal
   * identifier raw_response, which getResponseMapper must then find in MAPPERS.
   */
  void loadSettingsFrom(final NodeSettingsRO settings) {
    organizationIdOrSlug =
        settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);

    projectIdOrSlug = settings.getString(PROJECT_ID_OR_SLUG_KEY, PROJECT_ID_OR_SLUG_DEFAULT_VALUE);

    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in field order and the first failure is thrown; the body must be non-empty and also
   * conform to the schema file resolved relative to this class.
   */
  void validateSettings() throws InvalidSettingsException {
        
    if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
    }

    if (projectIdOrSlug == null || projectIdOrSlug.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id or Slug” is required.");
    }

    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    else
    {
      if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
        throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
      }
    }
    
    if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  String organizationIdOrSlug() {
    return organizationIdOrSlug;
  }

  void organizationIdOrSlug(final String value) {
    organizationIdOrSlug = value;
  }

  String projectIdOrSlug() {
    return projectIdOrSlug;
  }

  void projectIdOrSlug(final String value) {
    projectIdOrSlug = value;
  }

  String body() {
    return body;
  }

  void body(final String value) {
    body = value;
  }
  
  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(final String value) {
    resultFormat = value;
  }

  /**
   * Scans MAPPERS for the first identifier equal to the stored result format; with no match
   * orElseThrow raises NoSuchElementException.
   */
  ResponseMapper getResponseMapper() {
    final String resultFormat = resultFormat();
    return Arrays
        .stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }
  
}
