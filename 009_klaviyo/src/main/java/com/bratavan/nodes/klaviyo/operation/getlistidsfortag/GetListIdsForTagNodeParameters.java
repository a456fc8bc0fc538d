/*
 * Holds the settings for the tag-to-lists request: the tag id, the API revision header and the
 * result format. The static block fills and sorts MAPPERS before any instance exists. The instance
 * initializer of resultFormat can therefore default to the first mapper, and the choices provider
 * offers the dialog the same list. validate rejects missing values, and getRequestParams turns the
 * fields into an HttpRequestParams. That object fills the path placeholder, sets the header and
 * picks the mapper whose identifier equals resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsfortag;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters.
 *
 */
@SuppressWarnings("restriction")
final class GetListIdsForTagNodeParameters implements HttpRequestNodeParameters {
  /**
   * Starts as null, so a newly created node fails validate until an id is entered. Because
   * loadDefaultIfAbsent is set, settings saved without this key still load, with the default
   * value.
   */
  @Widget(title = "Id", description = """
      The Tag ID
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;

  /**
   * Sent as the "revision" header on every request. The dialog marks empty input, and validate
   * rejects it again at run time.
   */
  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * The static block has already run and sorted MAPPERS when this field is initialized, so the
   * default is the identifier of the mapper with the lowest priority value.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      \t<li><b>Type:</b> </li>
      \t<li><b>Id:</b> The IDs of all lists that are associated with the Tag</li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      \t<li><b>body:</b> Response body</li>
      \t<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(GetListIdsForTagNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Returns MAPPERS itself, so the dialog lists exactly the identifiers that pickResponseMapper
   * can resolve.
   */
  private final static class GetListIdsForTagNodeParametersResponseMapperChoicesProvider extends
      NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The shift spec sends each element of data to rows[#2], where #2 is that element's array
    // index; type goes to column 0 and id to column 1. For example, data[1] = {type:"list",
    // id:"X"} becomes rows[1] = ["list","X"], which lines up with the Type and Id columns below.
    MAPPERS.add(
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds whatever mappers are registered as extensions for this operation id, which may be none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_list_ids_for_tag"));
    // Sorts by priority in ascending order, so the default comes from priority rather than from
    // the order of adding. List.sort is stable, so mappers with equal priority keep their
    // insertion order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Checks each field only for null or empty; a value made only of spaces passes.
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
  public HttpRequestParams getRequestParams() {
    // The {id} placeholder in the path is filled from the PATH parameter with the same name. No
    // body is sent, and the response is expected as JSON:API. The mapper is chosen by matching
    // resultFormat against the identifiers in MAPPERS.
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/tags/{id}/relationships/lists");
    builder.addParam(new Param(ParamType.PATH, "id", id));
    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/vnd.api+json");
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
