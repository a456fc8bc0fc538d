/*
 * Holds the settings for a GET that lists the cases citing one law, chosen by integer id, and
 * turns them into request parameters. The request has no body; its only inputs are the id and the
 * Result Format. A static list of response mappers, sorted by priority, serves both as the
 * dropdown choices and as the lookup table in getRequestParams, with its first entry as the
 * default. validate only checks that a format is selected.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscitingcases;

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
import org.knime.core.data.time.localdate.LocalDateCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Node parameters for the Laws Citing Cases node.
 * <p>
 * Cases whose body cites this law section.
 * <p>
 * Backed by Elasticsearch (<tt>CaseIndex.cited_laws</tt>). The
 * <tt>(book_slug, section_slug)</tt> token is stable across book
 * revisions, so cross-revision lookup is implicit — no
 * sibling-id expansion needed.
 * <p>
 * On ES failure raises <tt>SearchBackendTimeout</tt> (transient,
 * retryable) or <tt>SearchBackendUnavailable</tt> (hard outage). Both
 * serialise to 503 with a structured body; agents differentiate
 * via the <tt>retryable</tt> field.
 * <p>
 * Operation: &lt;tt&gt;GET /api/laws/{id}/citing_cases/&lt;/tt&gt;
 */
final class LawsCitingCasesNodeParameters implements HttpRequestNodeParameters {
  /**
   * Goes into the {id} path segment through a PATH parameter. Settings saved without this key load
   * 0.
   */
  @Migrate(loadDefaultIfAbsent = true)
  @Widget(title = "Id",
      description = "Ein eindeutiger Ganzzahl-Wert, der law identifiziert.\n")
  @NumberInputWidget()
  int id = 0;

  /**
   * Identifier of one MAPPERS entry; the default is the mapper that sorts first by priority.
   */
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @Widget(title = "Result Format",
      description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Id:</b> </li>
                    \t<li><b>Slug:</b> </li>
                    \t<li><b>Court:</b> </li>
                    \t<li><b>File Number:</b> File number as defined by court</li>
                    \t<li><b>Date:</b> Publication date as in source</li>
                    \t<li><b>Created Date:</b> Entry is created at this date time</li>
                    \t<li><b>Updated Date:</b> Date time of last change</li>
                    \t<li><b>Type:</b> Type of decision (Urteil, Beschluss, ...)</li>
                    \t<li><b>Ecli:</b> European Case Law Identifier</li>
                    \t<li><b>Source Url:</b> Identifier of source object (URL for web pages, file names or IDs for corpora)</li>
                    \t<li><b>Review Status:</b> Review status for case visibility</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
  @ChoicesProvider(LawsCitingCasesNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * This is static and is filled by the block below during class initialisation, so it is complete
   * before any instance's resultFormat initialiser calls get(0).
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The * matches each element of the top-level response array, and #2 writes that element's
    // index as the row number, so the third case becomes rows[2]. Field positions in the spec
    // follow the addBodyColumn order. Court is stored as a JSON cell, so its value is kept as
    // JSON, while the date fields become typed date and date-time cells.
    MAPPERS.add(new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"id\":\"rows[#2][0]\",\"slug\":\"rows[#2][1]\",\"court\":\"rows[#2][2]\",\"file_number\":\"rows[#2][3]\",\"date\":\"rows[#2][4]\",\"created_date\":\"rows[#2][5]\",\"updated_date\":\"rows[#2][6]\",\"type\":\"rows[#2][7]\",\"ecli\":\"rows[#2][8]\",\"source_url\":\"rows[#2][9]\",\"review_status\":\"rows[#2][10]\"}}}]")
      .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Court", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("File Number", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Date", LocalDateCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Ecli", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Source Url", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.TYPE).createSpec())
      .build());
    // Raw Response option: the body and the status in one row.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds the mappers that ExtensionResponseMapper finds for this operation id, which matches the
    // factory's keyword.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_citing_cases"));
    // A stable ascending sort by priority: the lowest value becomes index 0 and so the default,
    // and equal priorities keep their insertion order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Gives the Result Format dropdown the same list that getRequestParams searches, so every
   * offered choice can be found there.
   */
  private static final class LawsCitingCasesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Rejects a missing or empty format. id needs no check here because an int always has a value.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Builds a GET on /api/laws/{id}/citing_cases/ with the id as a path parameter, BodyType.NONE
   * and a JSON response. pickResponseMapper then selects the mapper whose identifier resultFormat
   * holds.
   */
  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/laws/{id}/citing_cases/");
    builder.addParam(new Param(ParamType.PATH, "id", id));
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
