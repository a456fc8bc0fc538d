/*
 * Holds the Cron Check settings and builds a GET request to /schedule/cron-check with no body. An
 * optional expression, visible only while its checkbox is on, is sent as a query parameter.
 * Response mappers are built once in a static block, sorted by priority, offered as result format
 * choices, and searched again by the stored identifier when the request is built. validate checks
 * only the result format, so the node is valid without an expression.
 */
package com.bratavan.nodes.runner.operation.croncheck;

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
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings({"restriction"})
final class CronCheckNodeParameters implements HttpRequestNodeParameters {

  // Checkbox that both shows the Expression field through ExpressionEnabledRef and decides whether
  // getRequestParams sends it.
  @Widget(
    title = "Set Expression",
    description = "Enable to set the optional field <b>Expression</b>"
  )
  @ValueReference(ExpressionEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean expressionEnabled = false;

  private static final class ExpressionEnabledRef implements BooleanReference {
  }

  // Starts as null; hiding the field does not clear it, so a value typed earlier stays stored but
  // is not sent while the checkbox is off.
  @Widget(
    title = "Expression",
    description = "\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = ExpressionEnabledRef.class, type = Effect.EffectType.SHOW)
  String expression = null;

  // Identifier of the chosen mapper, defaulting to index 0 of the sorted list; the static block
  // fills MAPPERS before this instance initializer runs.
  @Widget(
    title = "Result Format",
    description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Timeout:</b> </li>
      	<li><b>Next Run:</b> </li>
      	<li><b>Explanation:</b> </li>
      	<li><b>Error:</b> </li>
      	<li><b>Message:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """
  )
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CronCheckNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // Jolt places each response field at its column index in row 0: timeout goes to rows[0][0],
    // the int column "Timeout", and nextRun to rows[0][1], the date-time column "Next Run"; the
    // indices must stay in step with the column order below.
    MAPPERS.add(new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"timeout\":\"rows[0][0]\",\"nextRun\":\"rows[0][1]\",\"explanation\":\"rows[0][2]\",\"error\":\"rows[0][3]\",\"message\":\"rows[0][4]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("Timeout", IntCell.IntCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Next Run", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Explanation", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Error", BooleanCell.BooleanCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
      .build());
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends extension mappers for operation id CronCheck, possibly none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CronCheck"));
    // Ascending stable sort, so the lowest priority becomes the default format and ties keep
    // insertion order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class CronCheckNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      // Returns the list itself, keeping choices and lookup in sync.
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // expression is not checked, so it may be null or empty even with the checkbox on.
    if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    var builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/schedule/cron-check");
    // With the checkbox off the request is plain GET /schedule/cron-check, whatever expression
    // holds.
    if (expressionEnabled) builder.addParam(new Param(ParamType.QUERY, "expression", expression));
    // The GET request carries no body.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    // Chooses the mapper for the stored identifier from the same MAPPERS offered in the dialog.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
