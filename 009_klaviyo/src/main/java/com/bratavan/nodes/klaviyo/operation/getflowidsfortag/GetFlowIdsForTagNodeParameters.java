/*
 * Holds the settings for the get-flow-ids-for-tag request and turns them into request parameters
 * for the shared HTTP node model. Id and revision are required text inputs, and resultFormat
 * stores the identifier of one mapper from the static MAPPERS list, which the dialog's choices
 * provider also reads. validate rejects null or empty values. getRequestParams then builds a GET
 * on the tag relationships path, fills the {id} placeholder from id, sends revision as a header,
 * and hands MAPPERS and resultFormat on so that one mapper can be picked.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidsfortag;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Package-private; it is reached only through parametersClass in the node factory.
 */
final class GetFlowIdsForTagNodeParameters implements HttpRequestNodeParameters {

  /**
   * Starts as null, so a node with no stored id fails validate until the user enters one.
   */
  @Widget(title = "Id", description = """
      The Tag ID
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @SuppressWarnings("squid:S1104")
  String id = null;

  /**
   * Sent as the revision header on every request, not as a path or query value.
   */
  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @SuppressWarnings("squid:S1104")
  String revision = "2026-07-15";

  /**
   * The instance initializer runs after the static block, so MAPPERS is already filled and sorted
   * here. The default is therefore the identifier of whichever mapper has the lowest priority.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> The IDs of all flows that are associated with the Tag</li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  @SuppressWarnings("squid:S1948")
  String resultFormat = MAPPERS.get(0).identifier();

  /** The provider class for the response mapper choices. */
  private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      // Returns the live static list, so the dialog offers exactly the mappers getRequestParams
      // picks from.
      return MAPPERS;
    }
  }

  /**
   * Mutable and filled only by the static block below; nothing else adds to or removes from it.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The shift sends each element of the data array to one row, with type in column 0 and id in
    // column 1. Here #2 is that element's index in data, so data[{type:X,id:A},{type:X,id:B}]
    // becomes rows[0]=[X,A] and rows[1]=[X,B]. The two body columns must stay in this order to
    // line up with those positions.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        .useJoltMapping("""
            [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""") //
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
        .build());
    // Raw mapper that returns the response body.
    MAPPERS.add(new SimpleResponseMapper.Builder() //
        .withBody() //
        .build());
    // Adds any extension mappers registered for this operation id; this may add none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_flow_ids_for_tag"));
    // List.sort is stable, so mappers with equal priority keep the order they were added in:
    // table, raw, then extensions.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Each check treats null and the empty string alike and stops at the first missing value.
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “Id” is required.");
    }
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
    var requestParamsBuilder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

    requestParamsBuilder.setMethod("GET");
    // The {id} placeholder matches the PATH parameter named id added below.
    requestParamsBuilder.setPath("/api/tags/{id}/relationships/flows");

    requestParamsBuilder.addParam( //
        new HttpRequestNodeParameters.Param( //
            HttpRequestNodeParameters.ParamType.PATH, "id", id) //
    );
    requestParamsBuilder.addParam( //
        new HttpRequestNodeParameters.Param( //
            HttpRequestNodeParameters.ParamType.HEADER, "revision", revision) //
    );

    // No body is sent for this GET.
    requestParamsBuilder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
    requestParamsBuilder.setResponseType("application/vnd.api+json");
    // Passes the whole mapper list with the stored identifier, so resultFormat must match the
    // identifier of one listed mapper.
    requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);

    return requestParamsBuilder.build();
  }
}
