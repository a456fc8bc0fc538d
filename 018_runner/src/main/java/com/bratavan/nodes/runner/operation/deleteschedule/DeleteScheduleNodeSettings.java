/*
 * Stores the dialog settings for deleting a schedule: the schedule id and a result format naming
 * one ResponseMapper in the static MAPPERS array. A choices provider turns each array entry into a
 * selectable option. A migration gives settings saved without a result format the value
 * "raw_response". getResponseMapper maps the stored identifier back to a mapper for the node
 * model's configure and execute.
 */
package com.bratavan.nodes.runner.operation.deleteschedule;

import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class DeleteScheduleNodeSettings implements DefaultNodeSettings {
	
  @Widget(title = "ID", description = "	Stringified ObjectId (hexadecimal string with 24 characters).\nSee <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String id = null;
  
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
        // Applies only when "resultFormat" is missing from the saved settings, and then sets the
        // loaded value to "raw_response".
        return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
            .withMatcher(t -> t.getString("resultFormat", null) == null)
            .build());
    }
  }
  
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  @Migration(ResponseMapperMigration.class)
  String resultFormat = MAPPERS[0].identifier();

  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

    @Override
    public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
        throws StateComputationFailureException {
   
      // Each choice uses the mapper identifier as its value, which is the string getResponseMapper
      // matches.
      return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    }
    
  }

  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new SimpleResponseMapper.Builder().build()
  };
  
  ResponseMapper getResponseMapper() {
    // Returns the first mapper whose identifier equals resultFormat. With null or an unknown value
    // the stream is empty, and orElseThrow throws NoSuchElementException. configure calls
    // validateSettings beforehand, so null and empty values show up as InvalidSettingsException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }
  
  void validateSettings() throws InvalidSettingsException {
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “ID” is required.");
    }
	  if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
  
  String getResponseType() {
    // Always empty. The same value reaches the mapper's getSpec in configure and getTable in
    // execute.
    return  "";
  }
}
