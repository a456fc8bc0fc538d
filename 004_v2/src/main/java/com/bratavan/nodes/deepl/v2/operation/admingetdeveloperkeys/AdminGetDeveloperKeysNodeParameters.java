/*
 * Holds the settings of the developer-key listing node and turns them into an HTTP request
 * description. One static list of response mappers is built once and sorted by priority. It
 * supplies the dialog choices for Result Format, the default format, and the list that
 * getRequestParams picks from using the chosen identifier. The request is a bodiless GET, and
 * validate only requires that a format identifier is set.
 */
package com.bratavan.nodes.deepl.v2.operation.admingetdeveloperkeys;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class AdminGetDeveloperKeysNodeParameters implements HttpRequestNodeParameters {

  /**
   * Returns the same MAPPERS list that getRequestParams picks from, so the offered identifiers and
   * the lookup come from one source.
   */
  private static final class AdminGetDeveloperKeysNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  // Result Format
  @Widget(
      title = "Result Format",
      description =
          """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Key Id:</b> API key ID. Consists of two valid GUIDs separated by a colon.</li>
          	<li><b>Label:</b> API key label. The default value is <tt>DeepL API Key</tt>.</li>
          	<li><b>Creation Time:</b> Timestamp when the key was created (ISO 8601 format)</li>
          	<li><b>Deactivated Time:</b> Timestamp when the key was deactivated (ISO 8601 format). The default value is <tt>null</tt>.</li>
          	<li><b>Is Deactivated:</b> Flag indicating whether the API key is deactivated. The default value is <tt>false</tt>.</li>
          	<li><b>Usage Limits:</b> Usage limits for the API key.</li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
          </ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(AdminGetDeveloperKeysNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * The static block below fills and sorts this list. The declaration must stay above that block,
   * because the block's calls on the list would otherwise be an illegal forward reference. The
   * instance field resultFormat reads the first entry as its default, which works because static
   * initialization finishes before any instance is built.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The Jolt shift turns each entry matched by * into its own row, indexed by its position, and
    // writes each field to a fixed column index. These indices must follow the order of the
    // addBodyColumn calls. For example, label goes to rows[n][1], the Label column, and
    // is_deactivated goes to index 4, the Boolean column. A response holding two keys yields rows
    // 0 and 1.
    MAPPERS.add(
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                """
            [{"operation":"shift","spec":{"*":{"key_id":"rows[#2][0]","label":"rows[#2][1]","creation_time":"rows[#2][2]","deactivated_time":"rows[#2][3]","is_deactivated":"rows[#2][4]","usage_limits":"rows[#2][5]"}}}]\
            """)
            .addBodyColumn(
                new DataColumnSpecCreator("Key Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Creation Time", StringCell.StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Deactivated Time", StringCell.StringCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Is Deactivated", BooleanCell.BooleanCellFactory.TYPE)
                    .createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Usage Limits", JSONCellFactory.TYPE).createSpec())
            .build());

    // The raw mapper keeps the response body and adds the X-Trace-ID response header as a string
    // column.
    MAPPERS.add(
        new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(
                new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE)
                    .createSpec())
            .build());

    // Appends whatever mappers ExtensionResponseMapper returns for this operation id.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("adminGetDeveloperKeys"));

    // List.sort is stable, so mappers with equal priority keep the order in which they were added.
    // Whichever mapper sorts first becomes the default format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Rejects a null or empty format before getRequestParams tries to pick a mapper with it.
    if (resultFormat == null || resultFormat.isEmpty())
      throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

    builder.setMethod("GET");
    builder.setPath("/v2/admin/developer-keys");
    // The GET sends no body. The JSON response is handed to the mapper chosen from MAPPERS by
    // resultFormat.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    builder.pickResponseMapper(MAPPERS, resultFormat);

    return builder.build();
  }
}
