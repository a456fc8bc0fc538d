/*
 * Stores the result format as the identifier of one entry in a static list of response mappers for
 * the updates resource. The dialog lists these mappers as choices, and the node model turns the
 * stored identifier back into a mapper. Two mappers exist here: a structured table built by a Jolt
 * transform, and a raw mapper with the response body. Older settings lacking the key are migrated
 * to "raw_response" instead of the structured default.
 */
package com.bratavan.nodes.hackernews.v0.operation.getupdates;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;
import com.bratavan.nodes.hackernews.v0.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class GetUpdatesNodeSettings implements DefaultNodeSettings {

  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

    @Override
    public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws
        StateComputationFailureException {
      // Offers one choice per mapper, with the identifier as stored value and the label as display
      // text.
      return Arrays.stream(MAPPERS)
          .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
          .toList();
    }
  }

  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Items:</b> </li>
      	<li><b>Profiles:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """
  )
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  private static final ResponseMapper[] MAPPERS;
  static {
    MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"items\":\"rows[0][0]\",\"profiles\":\"rows[0][1]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Profiles", JSONCellFactory.TYPE).createSpec())
            .build()
        ,
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };
  }

  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
      return Arrays.asList(
          ConfigMigration.builder(settings -> "raw_response")
              .withMatcher(t -> t.getString("resultFormat", null) == null)
              .build());
    }
  }

  ResponseMapper getResponseMapper() {
    // Returns the first mapper whose identifier matches. An unknown identifier makes orElseThrow
    // raise NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

  void validateSettings() throws InvalidSettingsException {
    // Rejects only null or empty values; a non-empty identifier that matches no mapper is caught
    // later by getResponseMapper.
    if(this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
}
