/*
 * Holds the one dialog setting, the result format, as the identifier of an entry in a fixed list
 * of response mappers. The dialog offers those mappers as choices. Older saved settings without
 * the key are migrated to "raw_response", and the node model resolves the stored identifier back
 * to a mapper object.
 */
package com.bratavan.nodes.hackernews.v0.operation.gettopstories;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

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

class GetTopStoriesNodeSettings implements DefaultNodeSettings {

  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

    @Override
    public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws
        StateComputationFailureException {
      // Each choice stores the mapper's identifier and shows its label, in MAPPERS order.
      return Arrays.stream(MAPPERS)
          .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
          .toList();
    }
  }

  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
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
    // Only one mapper is registered here: a simple mapper built with the response body.
    MAPPERS = new ResponseMapper[] {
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
    // Picks the first mapper whose identifier equals the stored value. With no match, orElseThrow
    // raises NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

  void validateSettings() throws InvalidSettingsException {
    // Only null and empty values are rejected here. A non-empty unknown identifier passes and
    // fails later in getResponseMapper.
    if(this.resultFormat == null || this.resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }
}
