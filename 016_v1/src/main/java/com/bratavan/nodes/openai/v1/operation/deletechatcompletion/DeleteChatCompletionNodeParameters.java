/*
 * Holds the settings for deleting a chat completion and maps them onto the request. The request
 * has one path parameter, completion_id, no body, and expects a JSON response. resultFormat holds
 * a mapper identifier that is resolved against the static MAPPERS array. The nested choices
 * provider offers that same array in the dialog, so the options shown and the lookup stay in step.
 * validate must pass before the ID is used to build the request path.
 */
package com.bratavan.nodes.openai.v1.operation.deletechatcompletion;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class DeleteChatCompletionNodeParameters implements HttpRequestNodeParameters {

  /**
   * Exposes MAPPERS as the Result Format options, so each identifier the user can pick exists in
   * the array that getResponseMapper searches.
   */
  private static final class DeleteChatCompletionNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public ResponseMapper[] getResponseMappers() {
      return DeleteChatCompletionNodeParameters.MAPPERS;
    }
  }

  /**
   * Scans MAPPERS in order and returns the first entry whose identifier equals resultFormat. A
   * null or unknown value matches nothing, and orElseThrow then throws NoSuchElementException
   * instead of returning null.
   */
  @Override
  public ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS) //
        .filter(m -> m.identifier().equals(resultFormat)) //
        .findFirst() //
        .orElseThrow();
  }

  /**
   * Checks for both null and the empty string. The dialog's non-empty validation does not stop
   * settings that were loaded with the default null.
   */
  @Override
  public void validate() throws InvalidSettingsException {

    // completion_id
    if ((completionId == null) || completionId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Completion Id” is required.");
    }

    // resultFormat

    if ((resultFormat == null) || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "application/json";
  }

  /**
   * Builds a fresh single-entry list on each call. The name "completion_id" must equal the
   * placeholder in the factory's request path.
   */
  @Override
  public List<Param> getPathParams() {
    ArrayList<Param> params = new ArrayList<>();

    params.add(new Param("completion_id", completionId));

    return params;
  }

  /**
   * This DELETE request sends no body, which is why getJsonBody returns null.
   */
  @Override
  public BodyType getBodyType() {
    return BodyType.NONE;
  }

  @Override
  public String getJsonBody() {
    return null;
  }

  // Input Parameter: completion_id
  @Widget(title = "Completion Id", description = """
The ID of the chat completion to delete.
""")
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String completionId = null;

  // Parameter: Result Format
  @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Object:</b> The type of object being deleted.</li>
	<li><b>Id:</b> The ID of the chat completion that was deleted.</li>
	<li><b>Deleted:</b> Whether the chat completion was deleted.</li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(DeleteChatCompletionNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * Index 0 is the Structured Table mapper and is the default for resultFormat. The Jolt shift
   * sends "object", "id" and "deleted" to cells 0, 1 and 2 of the first row. For example,
   * {"object":"x","id":"y","deleted":true} becomes Object "x", Id "y", Deleted true. The three
   * addBodyColumn calls must follow the same order, and Deleted uses a boolean cell type. The Raw
   * Response entry keeps the body through withBody().
   */
  private static final ResponseMapper[] MAPPERS = {
      // Structured Table
      new TransformToTableMapper.Builder()
          .useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"deleted\":\"rows[0][2]\"}}]")
          .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
          .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec()) //
          .build(),
      // Raw Response
      new SimpleResponseMapper.Builder().withBody().build(),
  };
}
