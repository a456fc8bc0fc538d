/*
 * Holds the dialog settings for the List Projects node and turns them into a GET /project request.
 * The only query parameter, q, is optional: its toggle's BooleanReference shows the value field in
 * the dialog, and the same boolean decides in getRequestParams whether q is sent. The result
 * format is picked from MAPPERS, a static list of response mappers sorted by priority that
 * supplies the default format, the dialog choices and the mapper used for the response. validate
 * only checks that some format is selected.
 */
package com.bratavan.nodes.runner.operation.listprojects;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class ListProjectsNodeParameters implements HttpRequestNodeParameters {

	/* Begin of Query Parameter: Query */

  // Boolean that enables parameter 'Query'
  @Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
  @ValueReference(QEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean qEnabled = false;

  /**
   * Member-less marker that links the qEnabled toggle to the SHOW effect on the Query field.
   */
  private static final class QEnabledRef implements BooleanReference {
  }

  /**
   * Shown and sent only while qEnabled is true; it stays null until the user types a value, so an
   * enabled but untouched field passes null into its Param.
   */
  @Widget(title = "Query", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
  String q = null;

	/* End of Query Parameter: Query */

	/* Begin of Response Format */

  @Widget(title = "Result Format",
      description = """
          	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
          	and columns.</p>
          	<ul>
          		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
          See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
          		<li><b>Kind:</b> </li>
          		<li><b>Description:</b> </li>
          		<li><b>Deletable:</b> </li>
          		<li><b>Created At:</b> </li>
          		<li><b>Updated At:</b> </li>
          		<li><b>Created By:</b> </li>
          		<li><b>Updated By:</b> </li>
          		<li><b>Environment Count:</b> </li>
          		<li><b>File Count:</b> </li>
          		<li><b>Schedule Count:</b> </li>
          		<li><b>Run Count:</b> </li>
          		<li><b>Member Count:</b> </li>
          		<li><b>Role:</b> </li>
          	</ul>
          	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          	<ul>
          		<li><b>body:</b> Response body</li>
          		<li><b>status:</b> HTTP status code</li>
          	</ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(value = ListProjectsNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Filled once by the static block below and shared by the default value, the choices provider
   * and getRequestParams.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // In the Jolt shift, "*" walks each element of the projects array and rows[#2] uses that
    // element's index as the row number, so each project becomes one row; its fourteen fields go
    // to columns 0 to 13 in the order of the body columns added next. E.g. the third project's
    // description lands at rows[2][2] in the Description string column, its createdAt in a zoned
    // date-time column, and createdBy as a JSON cell.
    MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"projects\":{\"*\":{\"_id\":\"rows[#2][0]\",\"kind\":\"rows[#2][1]\",\"description\":\"rows[#2][2]\",\"deletable\":\"rows[#2][3]\",\"createdAt\":\"rows[#2][4]\",\"updatedAt\":\"rows[#2][5]\",\"createdBy\":\"rows[#2][6]\",\"updatedBy\":\"rows[#2][7]\",\"environmentCount\":\"rows[#2][8]\",\"fileCount\":\"rows[#2][9]\",\"scheduleCount\":\"rows[#2][10]\",\"runCount\":\"rows[#2][11]\",\"memberCount\":\"rows[#2][12]\",\"role\":\"rows[#2][13]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Environment Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("File Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Schedule Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Member Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
      .build());
    // Mapper that keeps the response body as-is, listed beside the structured table as another
    // format choice.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends any extra mappers matched to the ListProjects operation id; there may be none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListProjects"));
    // Sorting after every addition decides which mapper comes first and so which identifier
    // resultFormat gets as its default.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class ListProjectsNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      // Returns the shared static list itself, so the dialog lists mappers in priority order.
      return MAPPERS;
    }
  }

	/* End of Response Format */

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate() throws InvalidSettingsException {
		// Only a null or empty identifier is rejected here; a non-empty identifier is not checked
		// against MAPPERS.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public HttpRequestParams getRequestParams() {
    // Builds the request with q as its only possible query parameter, added only while qEnabled is
    // true.
    var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/project");
		if (qEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "q", q));
		}
    // A GET with no body; the JSON response is later turned into the output table by the mapper
    // that matches resultFormat.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
