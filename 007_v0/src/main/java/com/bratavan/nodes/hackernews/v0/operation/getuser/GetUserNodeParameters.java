/*
 * Holds the settings of the Get User node and turns them into request parts: the user identifier
 * becomes the "id" path parameter, no body is sent, and JSON is requested. The chosen result
 * format is stored as a mapper identifier. It is resolved against a fixed array of two mappers: a
 * structured table mapper and a raw body mapper. The identifier starts as null, and validate
 * rejects it until a value is entered.
 */
package com.bratavan.nodes.hackernews.v0.operation.getuser;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;
import com.bratavan.nodes.hackernews.v0.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class GetUserNodeParameters implements HttpRequestNodeParameters {

  @Widget(title = "ID", description = """
            The user's unique username. Case-sensitive.
            """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  String id = null;

  @Widget(title="Result Format", description="""
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>ID:</b> The user's unique username. Case-sensitive.</li>
      	<li><b>Created:</b> Creation date of the user, in Unix Time.</li>
      	<li><b>Karma:</b> The user's karma.</li>
      	<li><b>About:</b> The user's optional self-description. HTML.</li>
      	<li><b>Submitted:</b> List of the user's stories, polls and comments.</li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(GetUserNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();
  
  private static final class GetUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
    
  }
  
  /**
   * Order matters twice here: index 0 is the default format, and the shift spec's column indices
   * must follow the order of the addBodyColumn calls.
   */
  private static final ResponseMapper[] MAPPERS = {
    new TransformToTableMapper.Builder()
        .useJoltMapping(
          "[" +
            "{\"operation\":\"shift\",\"spec\":{" +
              "\"id\":\"rows[0][0]\"," +
              "\"created\":\"rows[0][1]\"," +
              "\"karma\":\"rows[0][2]\"," +
              "\"about\":\"rows[0][3]\"," +
              "\"submitted\":\"rows[0][4]\"" +
            "}}" +
          "]"
        )
        .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created", IntCell.IntCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Karma", LongCell.LongCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("About", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Submitted", JSONCellFactory.TYPE).createSpec())
        .build(),
    new SimpleResponseMapper.Builder()
        .withBody()
        .build()
      };

  @Override
  public ResponseMapper getResponseMapper() {
    // Resolves the stored identifier by exact string match; an identifier that matches neither
    // mapper throws NoSuchElementException.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }
  
  @Override
  public void validate() throws InvalidSettingsException {
    // The identifier is checked first, so when both values are missing only the ID message is
    // reported.
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “ID” is required.");
    } else if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "application/json";
  }

  @Override
  public List<Param> getPathParams() {
    final var params = new ArrayList<Param>();
    // The name "id" must match the {id} placeholder in the route template used by the factory.
    params.add(new Param("id", id));
    return params;
  }

  @Override
  public BodyType getBodyType() {
    // A GET request carries no body, which is why getJsonBody returns null.
    return BodyType.NONE;
  }

  @Override
  public String getJsonBody() {
    return null;
  }
}
