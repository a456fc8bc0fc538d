/*
 * Holds the settings for the glossary-language-pairs node and builds its GET request parameters. A
 * static, priority-sorted list of response mappers is built once. It feeds both the Result Format
 * choices and the mapper lookup in getRequestParams, so the stored identifier always refers to an
 * entry of that list.
 */
package com.bratavan.nodes.deepl.v2.operation.listglossarylanguages;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class ListGlossaryLanguagesNodeParameters implements HttpRequestNodeParameters {

  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // Each element of supported_languages becomes one row at its array position. source_lang goes
    // to column 0 and target_lang to column 1, matching the two body columns in order. For
    // example, supported_languages[2].target_lang lands in rows[2][1], the Target Language column.
    MAPPERS.add(new TransformToTableMapper.Builder()  //
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"supported_languages\":{\"*\":{\"source_lang\":\"rows[#2][0]\",\"target_lang\":\"rows[#2][1]\"}}}}]") //
        .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Target Language", StringCellFactory.TYPE).createSpec())  //
        .build());
    // Raw-response choice: keeps the body and adds the X-Trace-ID header as a string column.
    MAPPERS.add(new SimpleResponseMapper.Builder() //
        .withBody() //
        .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCellFactory.TYPE).createSpec()) //
        .build());
    // Extension mappers registered for this operation id, possibly none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("listGlossaryLanguages"));
    // Ascending stable sort by priority. The smallest priority ends up at index 0 and becomes the
    // default Result Format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Returns the same MAPPERS list that getRequestParams searches, so dialog choices and
   * request-time lookup cannot disagree.
   */
  private static final class ListGlossaryLanguagesNodeParametersResponseMapperChoicesProvider extends
      NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  /**
   * Stores the chosen mapper identifier. ResponseMapperMigration converts older saved settings.
   */
  @Widget(title = "Result Format", description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Source Language:</b> The language in which the source texts in the glossary are specified.</li>
          	<li><b>Target Language:</b> The language in which the target texts in the glossary are specified.</li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
          </ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(ListGlossaryLanguagesNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  @Override
  public void validate() throws InvalidSettingsException {
    // A null or empty identifier would match no mapper, so it is rejected before execution.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  // Request

  @Override
  public HttpRequestParams getRequestParams() {
    // Fixed GET with no request body and a JSON response. Only the mapper, picked from MAPPERS by
    // resultFormat, depends on the settings.
    HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/v2/glossary-language-pairs");
    builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
    builder.setResponseType("application/json");
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
