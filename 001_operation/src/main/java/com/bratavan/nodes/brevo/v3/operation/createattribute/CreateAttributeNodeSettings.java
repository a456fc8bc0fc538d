/*
 * Holds the node's four options with their config keys and defaults, stores and reads them as
 * strings, checks them, and maps the chosen result-format identifier to a response mapper. The
 * body default comes from a bundled example JSON file, and the body is checked against a bundled
 * schema. The dialog and the model each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.createattribute;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateAttributeNodeSettings {

  /**
   * Order matters: the first entry is the default, and the dialog lists the categories in this
   * order.
   */
  static final String[] ATTRIBUTE_CATEGORY_VALUES = new String[]{"normal", "transactional", "category", "calculated", "global"};
  private static final String ATTRIBUTE_CATEGORY_KEY = "attributeCategory";
  private static final String ATTRIBUTE_CATEGORY_DEFAULT_VALUE = ATTRIBUTE_CATEGORY_VALUES[0];
  private String attributeCategory = ATTRIBUTE_CATEGORY_DEFAULT_VALUE;

  private static final String ATTRIBUTE_NAME_KEY = "attributeName";
  /**
   * The name has no default, so validateSettings fails on a fresh node until a name is entered;
   * configure then reports missing configuration.
   */
  private static final String ATTRIBUTE_NAME_DEFAULT_VALUE = null;
  private String attributeName = ATTRIBUTE_NAME_DEFAULT_VALUE;

  private static final String BODY_KEY = "body";
  /**
   * Read once when the class loads, from a resource located relative to this class.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateAttributeNodeSettings.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
  private String body = BODY_DEFAULT_VALUE;

  /**
   * The dialog's combo is filled with these same instances, which lets it select the object
   * returned by getResponseMapper.
   */
  static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
      new SimpleResponseMapper.Builder().build()
  };
  private static final String RESULT_FORMAT_KEY = "resultFormat";
  private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
  private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

  void saveSettingsTo(NodeSettingsWO settings) {
    settings.addString(ATTRIBUTE_CATEGORY_KEY, attributeCategory);
    settings.addString(ATTRIBUTE_NAME_KEY, attributeName);
    settings.addString(BODY_KEY, body);
    settings.addString(RESULT_FORMAT_KEY, resultFormat);
  }

  void loadSettingsFrom(NodeSettingsRO settings) {
    // When a key is absent, getString returns the supplied default instead of throwing.
    attributeCategory = settings.getString(ATTRIBUTE_CATEGORY_KEY, ATTRIBUTE_CATEGORY_DEFAULT_VALUE);
    attributeName = settings.getString(ATTRIBUTE_NAME_KEY, ATTRIBUTE_NAME_DEFAULT_VALUE);
    body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
    resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
  }

  /**
   * Checks run in field order and stop at the first failure. For example, with both the name and
   * the body empty, only the name is reported.
   */
  void validateSettings() throws InvalidSettingsException {
    if (attributeCategory == null || attributeCategory.isEmpty()) {
      throw new InvalidSettingsException("Value for “Attribute Category” is required.");
    }
    if (attributeName == null || attributeName.isEmpty()) {
      throw new InvalidSettingsException("Value for “Attribute Name” is required.");
    }
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    } else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
      throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  String attributeCategory() {
    return attributeCategory;
  }

  void attributeCategory(String value) {
    attributeCategory = value;
  }

  String attributeName() {
    return attributeName;
  }

  void attributeName(String value) {
    attributeName = value;
  }

  String body() {
    return body;
  }

  void body(String value) {
    body = value;
  }

  String resultFormat() {
    return resultFormat;
  }

  void resultFormat(String value) {
    resultFormat = value;
  }

  ResponseMapper getResponseMapper() {
    var resultFormat = resultFormat();
    // A linear search by identifier. If nothing matches, orElseThrow raises
    // NoSuchElementException, which escapes configure, execute and the dialog's load.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

}
