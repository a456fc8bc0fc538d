/*
 * Holds the settings of the POST that adds campaigns to a tag, which the node model reads in
 * configure and execute. The tag id is encoded into the URL path, the revision goes into the
 * "revision" header, the body is sent as JSON, and the result format picks the response mapper.
 * Configure calls validateSettings first and then asks the chosen mapper for the output spec, and
 * execute uses the same mapper to build the response table.
 */
package com.bratavan.nodes.klaviyo.operation.tagcampaigns;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

class TagCampaignsNodeSettings implements DefaultNodeSettings {

  /**
   * This single mapper feeds the default result format, the dialog choices and the lookup in
   * getResponseMapper, so a mapper added here becomes selectable and resolvable in one step.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new SimpleResponseMapper.Builder().build()
  };

  @Widget(
    title = "Id",
    description = """
  The Tag ID
  """
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String id = null;

  @Widget(
    title = "Revision",
    description = """
  API endpoint revision (format: YYYY-MM-DD[.suffix])
  """
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String revision = "2025-07-15";

  /**
   * validateSettings does not check this field; when it stays null, the model posts an empty body
   * with no media type instead of JSON.
   */
  @Widget(
    title = "Body",
    description = "\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String body = null;


  @Widget(title = "Result Format", description =
          """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          \t<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
      // Saved settings that have no "resultFormat" string are loaded with "raw_response" as the
      // result format.
      return Arrays.asList(ConfigMigration//
            .builder(settings -> "raw_response")//
                .withMatcher(t -> t.getString("resultFormat", null) == null)//
                .build());
    }
  }

  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
    @Override
    public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
        throws StateComputationFailureException {
      return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    }
  }

  ResponseMapper getResponseMapper() {
    // Matches resultFormat by identifier; a stored value that matches no mapper makes orElseThrow
    // throw NoSuchElementException, which then surfaces from both configure and execute.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

  /**
   * Only id, revision and resultFormat are required, and each is rejected when null or empty;
   * configure runs this before the mapper lookup, so a missing value is reported as a settings
   * error rather than a failed request.
   */
  void validateSettings() throws InvalidSettingsException {
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “Id” is required.");
    }
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * This empty string is passed unchanged to the mapper's getSpec and getTable calls.
   */
  String getResponseType() {
    return "";
  }
}
