/*
 * Holds the settings for the list-glossaries node and turns them into the parameters for a GET
 * /v2/glossaries request. A static list of response mappers is built once and sorted by priority.
 * It holds a structured-table mapper, a raw-response mapper and any extension mappers registered
 * for the operation id. The Result Format widget offers that list as its choices and defaults to
 * its first entry, and getRequestParams later resolves the chosen identifier against the same
 * list.
 */
package com.bratavan.nodes.deepl.v2.operation.listglossaries;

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
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class ListGlossariesNodeParameters implements HttpRequestNodeParameters {

  /**
   * Shared by every instance and by the choices provider. It is filled and sorted in the static
   * block below before any instance exists, which the resultFormat default relies on when it reads
   * element 0.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift turns each element of the glossaries array into one row, with [#2] taking
    // that element's array position. Each field goes to the column index written beside it, and
    // indexes 0 to 6 must match the seven body columns added below in the same order. For example,
    // the name of the second glossary lands in rows[1][1], the Name column.
    MAPPERS.add(new TransformToTableMapper.Builder()  //
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossaries\":{\"*\":{\"glossary_id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"ready\":\"rows[#2][2]\",\"source_lang\":\"rows[#2][3]\",\"target_lang\":\"rows[#2][4]\",\"creation_time\":\"rows[#2][5]\",\"entry_count\":\"rows[#2][6]\"}}}}]") //
        .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Ready", BooleanCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Target Language", StringCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())  //
        .addBodyColumn(new DataColumnSpecCreator("Entry Count", LongCellFactory.TYPE).createSpec())  //
        .build());
    // Raw-response choice: keeps the body and adds the X-Trace-ID response header as its own
    // string column.
    MAPPERS.add(new SimpleResponseMapper.Builder() //
        .withBody() //
        .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCellFactory.TYPE).createSpec()) //
        .build());
    // Adds whatever extension mappers declare this operation id. There may be none, in which case
    // only the two built-in mappers remain.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("listGlossaries"));
    // Sorts ascending by priority, so the mapper with the smallest priority becomes element 0 and
    // the default Result Format. List.sort is stable, so mappers with equal priority keep the
    // order they were added in.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Feeds the dialog from the same MAPPERS list that pickResponseMapper searches, so every offered
   * identifier can be resolved at request time.
   */
  private static final class ListGlossariesNodeParametersResponseMapperChoicesProvider extends
      NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  /**
   * Stores only the chosen mapper's identifier, not the mapper itself. Older saved settings go
   * through ResponseMapperMigration before they are used here.
   */
  @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>
        		<li><b>Name:</b> Name associated with the glossary.</li>
        		<li><b>Ready:</b> Indicates if the newly created glossary can already be used in <tt>translate</tt> requests.
        If the created glossary is not yet ready, you have to wait and check the <tt>ready</tt> status
        of the glossary before using it in a <tt>translate</tt> request.</li>
        		<li><b>Source Language:</b> The language in which the source texts in the glossary are specified.</li>
        		<li><b>Target Language:</b> The language in which the target texts in the glossary are specified.</li>
        		<li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
        		<li><b>Entry Count:</b> The number of entries in the glossary.</li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        		<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
        	</ul>
        """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(ListGlossariesNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  @Override
  public void validate() throws InvalidSettingsException {
    // Rejects a missing or empty identifier. Otherwise pickResponseMapper would receive a value
    // that names no mapper.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  // Request

  @Override
  public HttpRequestParams getRequestParams() {
    // Fixed request for this operation: GET with no body, expecting JSON. The only user-dependent
    // part is the response mapper chosen by identifier.
    HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/v2/glossaries");
    builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
    builder.setResponseType("application/json");
    // Looks up resultFormat in the same sorted MAPPERS list that the dialog offered.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
