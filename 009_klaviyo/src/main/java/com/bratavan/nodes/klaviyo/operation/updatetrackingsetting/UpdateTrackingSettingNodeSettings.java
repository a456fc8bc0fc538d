/*
 * Holds the dialog values for the tracking-setting update: the id, the revision header, the JSON
 * body and the result format. The result format is stored as the identifier of a MAPPERS entry.
 * The choices provider lists those entries for the dialog, and getResponseMapper looks the chosen
 * one up again when the node model configures or executes. The migration supplies a value for
 * settings saved before the result format existed. validateSettings guards the required fields,
 * and getResponseType names the single media type used for the accept header and for mapping the
 * reply.
 */
package com.bratavan.nodes.klaviyo.operation.updatetrackingsetting;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for UpdateTrackingSetting.
 */
@SuppressWarnings({"restriction", "unused"})
class UpdateTrackingSettingNodeSettings implements DefaultNodeSettings {
    
    
  // Null by default, so validateSettings fails until an id is entered. loadDefaultIfAbsent lets
  // settings saved without this key load with that default.
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Id", description = """
      The id of the tracking setting (account ID).
      """)
  @Migrate(loadDefaultIfAbsent = true)
  String id = null;
  
  
  // Passed as the revision header on each request; validateSettings rejects an empty value.
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  String revision = "2025-07-15";
  
  
  // Sent as the request body with media type application/json, or as an empty body when null.
  // validateSettings leaves this field unchecked; only the dialog widget asks for text.
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Body", description = """
      DTO for updating tracking settings
      """)
  @Migrate(loadDefaultIfAbsent = true)
  String body = null;
  
  
  // Stores a mapper identifier and starts at the structured-table entry. Reading MAPPERS here is
  // allowed even though it is declared below, because static fields are set when the class
  // initializes, before any instance exists.
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      \t<li><b>Type:</b> </li>
      \t<li><b>Id:</b> The id of the tracking setting (account ID).</li>
      \t<li><b>Attributes:</b> </li>
      \t<li><b>Links:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      \t<li><b>body:</b> Response body</li>
      \t<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();
  
  // The Jolt shift copies data.type, data.id, data.attributes and data.links into columns 0 to 3
  // of the first row, in the same order as the addBodyColumn calls. For example,
  // {"data":{"type":"tracking-setting","id":"A1"}} puts "tracking-setting" in Type and "A1" in Id.
  // Attributes and Links hold JSON cells.
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build(),
          new SimpleResponseMapper.Builder().withBody().build()};
  
  // Offers each mapper's identifier and label, keeping array order, so the structured table is
  // listed first.
  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
              
      @Override
      public List<TypedStringChoice> computeState(
              final DefaultNodeSettingsContext context) throws StateComputationFailureException {
          
          return Arrays.stream(MAPPERS)
              .map(m -> new TypedStringChoice(m.identifier(), m.label(),null))
              .toList();
      }
  }
      
  // When loaded settings have no resultFormat string, getString returns its null default and the
  // matcher applies. The value "raw_response" is then used.
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

      @Override
      public List<ConfigMigration<String>> getConfigMigrations() {
          return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                  .withMatcher(t -> t.getString("resultFormat", null) == null)
                  .build());
      }
  }
  
  
  /**
   * Gets the response mapper from the user selected result format.
   *
   * @return the serialization mapper
   */
  ResponseMapper getResponseMapper() {
      // Finds the mapper whose identifier equals resultFormat. NoSuchElementException is thrown
      // when no entry matches, for example after a stored identifier is no longer in MAPPERS.
      return Arrays.stream(MAPPERS)
          .filter(m -> m.identifier().equals(resultFormat))
          .findFirst()
          .orElseThrow();
  }
  
  /**
   * Checks that all required values are set.
   *
   * @throws InvalidSettingsException if a required value is missing
   */
  void validateSettings() throws InvalidSettingsException {

      // Checks id, then revision, then result format, and stops at the first failure. Empty
      // strings are treated the same as null.
      if (this.id == null || this.id.isEmpty()) {
          throw new InvalidSettingsException("Value for “Id” is required.");
      }
      
      if (this.revision == null || this.revision.isEmpty()) {
          throw new InvalidSettingsException("Value for “Revision” is required.");
      }
      
      if (this.resultFormat == null || this.resultFormat.isEmpty()) {
          throw new InvalidSettingsException("Value for “Result Format” is required.");
      }
      
  }
  /**
   * Gets the response type.
   *
   * @return the response type
   */
  String getResponseType() {
      // Constant JSON:API media type, shared by the accept header and the mapper call in the node
      // model.
      return "application/vnd.api+json";
  }
  
}
