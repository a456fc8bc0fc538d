/*
 * Holds the settings for the container delete request and turns them into request parts. The
 * request has one path parameter, container_id, and no body. MAPPERS holds one mapper, which is
 * built without withBody(), unlike the mappers for the other delete nodes. The choices provider
 * offers that array, so Result Format has one option, and resultFormat defaults to it.
 */
package com.bratavan.nodes.openai.v1.operation.deletecontainer;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class DeleteContainerNodeParameters implements HttpRequestNodeParameters {

  /**
   * Feeds the single-entry MAPPERS array to the dialog as the only Result Format choice.
   */
  private static final class DeleteContainerNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public ResponseMapper[] getResponseMappers() {
      return DeleteContainerNodeParameters.MAPPERS;
    }
  }

  /**
   * Returns the mapper whose identifier equals resultFormat. With one entry, any other value,
   * including null, makes orElseThrow throw NoSuchElementException.
   */
  @Override
  public ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS) //
        .filter(m -> m.identifier().equals(resultFormat)) //
        .findFirst() //
        .orElseThrow();
  }

  /**
   * Requires a non-empty container ID and result format, and throws InvalidSettingsException
   * naming the missing field.
   */
  @Override
  public void validate() throws InvalidSettingsException {

    // container_id
    if ((containerId == null) || containerId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Container Id” is required.");
    }

    // resultFormat

    if ((resultFormat == null) || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "";
  }

  /**
   * Returns a new list holding only the container_id entry, whose name must match the placeholder
   * in the factory's path.
   */
  @Override
  public List<Param> getPathParams() {
    ArrayList<Param> params = new ArrayList<>();

    params.add(new Param("container_id", containerId));

    return params;
  }

  @Override
  public BodyType getBodyType() {
    return BodyType.NONE;
  }

  @Override
  public String getJsonBody() {
    return null;
  }

  // Input Parameter: container_id
  @Widget(title = "Container Id", description = """
The ID of the container to delete.
""")
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String containerId = null;

  // Parameter: Result Format
  @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(DeleteContainerNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * The only mapper, so it is both index 0 and the default for resultFormat. It is built without
   * withBody().
   */
  private static final ResponseMapper[] MAPPERS = {
      // Raw Response
      new SimpleResponseMapper.Builder().build(),};
}
