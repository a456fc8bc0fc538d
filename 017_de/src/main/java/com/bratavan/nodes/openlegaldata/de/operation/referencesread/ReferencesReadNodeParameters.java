/*
 * Holds the dialog settings for reading one citation reference by id and turns them into a GET
 * request description. The id field fills the path placeholder, and resultFormat selects one entry
 * from the static MAPPERS list. getRequestParams packs the method, path, parameter, body type,
 * expected response type and mapper list into HttpRequestParams. MAPPERS is built once in the
 * static block and also feeds the dialog's choice list through the nested provider, so the offered
 * formats and the ones the request picks from are the same list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.referencesread;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * parameter class that specifies the content of the dialog and the behaviour of the node.
 */
final class ReferencesReadNodeParameters implements HttpRequestNodeParameters {

  @Widget(title = "Id",
      description = """
          Ein eindeutiger Ganzzahl-Wert, der reference identifiziert.
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @NumberInputWidget()
  int id = 0;

  /**
   * Defaults to the identifier of the first mapper after the priority sort. This works even though
   * MAPPERS is declared further down, because static fields are initialised at class load, before
   * any instance field initialiser runs.
   */
  @Widget(title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Id:</b> </li>
          	<li><b>To:</b> </li>
          	<li><b>To Hash:</b> </li>
          	<li><b>Case:</b> </li>
          	<li><b>Law:</b> </li>
          	<li><b>Cited By:</b> </li>
          	<li><b>Marker Text:</b> </li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(ReferencesReadNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Supplies the dialog's choices from the same MAPPERS list used when building the request, so
   * every selectable format is an entry passed to pickResponseMapper.
   */
  private static final class ReferencesReadNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Filled only in the static block below; the order after sorting decides which format is the
   * default.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift spec copies each named field of the single JSON object into row 0, e.g.
    // to_hash goes to rows[0][2]. Column indexes must follow the order of the addBodyColumn calls;
    // changing one side without the other puts values under the wrong column and type. Case, Law
    // and Cited By are kept as JSON cells.
    MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"to\":\"rows[0][1]\",\"to_hash\":\"rows[0][2]\",\"case\":\"rows[0][3]\",\"law\":\"rows[0][4]\",\"cited_by\":\"rows[0][5]\",\"marker_text\":\"rows[0][6]\"}}]")
          .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("To", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("To Hash", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Case", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Law", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Cited By", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Marker Text", StringCell.StringCellFactory.TYPE).createSpec())
          .build());
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds whatever extension mappers are registered for this operation id, the same id the
    // factory lists as a keyword.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_references_read"));
    // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep the
    // order in which they were added above.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Rejects a null or empty format, e.g. settings in which no mapper identifier was stored.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestParams getRequestParams() {
    final var builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/references/{id}/");
    // The parameter name id matches the {id} placeholder in the path set above.
    builder.addParam(new Param(ParamType.PATH, "id", this.id));
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    // Passes the whole list together with the chosen identifier, so the mapper lookup happens in
    // the builder rather than here.
    builder.pickResponseMapper(ReferencesReadNodeParameters.MAPPERS, this.resultFormat);
    return builder.build();
  }

}
