/*
 * Holds the dialog settings of the Create Executor node and turns them into a POST request to
 * /executor that carries the edited JSON body. The marker types BodyRef and BodyValidateButtonRef
 * tie together the body field, the Validate JSON button and the read-only validation text. This
 * lets BodyValidateMessageProvider check the body against body_schema.json when the button is
 * pressed. Response handling comes from the static MAPPERS list, which the static block builds
 * once and sorts by priority. Result Format stores the identifier of one entry, and
 * getRequestParams passes both the list and that identifier to the request builder.
 */
package com.bratavan.nodes.runner.operation.createexecutor;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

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
import org.knime.core.webui.node.dialog.defaultdialog.internal.button.SimpleButtonWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.ValueProvider;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

@SuppressWarnings("restriction")
final class CreateExecutorNodeParameters implements HttpRequestNodeParameters {

  /**
   * Sent as the JSON request body exactly as typed. It starts as the bundled example, and with
   * loadDefaultIfAbsent, settings stored without this key load that example. ValueReference
   * exposes the text to the validation provider through BodyRef.
   */
  @Widget(title = "Body", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextAreaWidget(rows = 15)
  @ValueReference(BodyRef.class)
  String body = BODY_DEFAULT_VALUE;

  /**
   * Marker type with no members; it only identifies the body field so that providers can read its
   * current value.
   */
  private static final class BodyRef implements ParameterReference<String> {

  }

  /**
   * Static and read once when the class loads. Instance fields such as body are set later, at
   * construction, so this value is ready even though it is declared below body.
   */
  private static final String BODY_DEFAULT_VALUE = //
      Utils.readToString("body_example.json", CreateExecutorNodeParameters.class);

  /**
   * Schema resource named only for the validation provider; a compile-time constant.
   */
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  /**
   * Void holds no value. The field exists only to show a button whose presses are identified by
   * BodyValidateButtonRef.
   */
  @Widget(title = "Validate JSON", description = """
      """, advanced = true)
  @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
  Void validateBodyButton;

  private static final class BodyValidateButtonRef implements ButtonReference {

  }

  /**
   * Binds three pieces: the schema to check against, the button that triggers a check, and the
   * body reference whose text is checked.
   */
  private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

    public BodyValidateMessageProvider() {
      super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
    }

  }

  /**
   * The shown value comes from BodyValidateMessageProvider. The effect disables editing, and
   * storage goes through DoNotPersistValidationMessage instead of the default persistence. The
   * initializer is the prompt shown before any check.
   */
  @Widget(title = "Body: Validation", description = """
      """, advanced = true)
  @TextAreaWidget(rows = 15)
  @ValueProvider(BodyValidateMessageProvider.class)
  @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
  @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
  String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

  /**
   * Stores the identifier of one mapper from MAPPERS, offered as choices by the provider below.
   * The default is the identifier of MAPPERS.get(0), the entry with the lowest priority after
   * sorting. This instance field is set at construction, after the static block has filled and
   * sorted the list. Stored values are loaded through ResponseMapperMigration.
   */
  @Widget(title = "Result Format", description = """
      \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
      \tand columns.</p>
      \t<ul>
      \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
      See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
      \t\t<li><b>Kind:</b> </li>
      \t\t<li><b>Description:</b> </li>
      \t\t<li><b>Tags:</b> </li>
      \t\t<li><b>Version:</b> </li>
      \t\t<li><b>Supported Archs:</b> </li>
      \t\t<li><b>Deletable:</b> </li>
      \t\t<li><b>Status:</b> </li>
      \t\t<li><b>Created At:</b> </li>
      \t\t<li><b>Updated At:</b> </li>
      \t\t<li><b>Paused:</b> </li>
      \t\t<li><b>Last Seen At:</b> </li>
      \t\t<li><b>Run Count:</b> </li>
      \t</ul>
      \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      \t<ul>
      \t\t<li><b>body:</b> Response body</li>
      \t\t<li><b>status:</b> HTTP status code</li>
      \t</ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreateExecutorNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Returns the shared MAPPERS list, so the dialog choices and the list used at request time are
   * the same object.
   */
  private static final class CreateExecutorNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  /**
   * Must be declared before the static block. Static initializers run in textual order, and
   * otherwise the block would add to a list that does not exist yet.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The JOLT shift moves each top-level response field into a cell of a single row, and the
    // second index must equal the position of the matching column added below. For example,
    // runCount goes to rows[0][12], the thirteenth addBodyColumn call, which is Run Count of
    // IntCell type. Adding or reordering a field means changing both the spec and the column list.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        // JOLT specification for data transformation
        .useJoltMapping(
            """
            [
              {
                "operation": "shift",
                "spec": {
                  "_id": "rows[0][0]",
                  "kind": "rows[0][1]",
                  "description": "rows[0][2]",
                  "tags": "rows[0][3]",
                  "version": "rows[0][4]",
                  "supportedArchs": "rows[0][5]",
                  "deletable": "rows[0][6]",
                  "status": "rows[0][7]",
                  "createdAt": "rows[0][8]",
                  "updatedAt": "rows[0][9]",
                  "paused": "rows[0][10]",
                  "lastSeenAt": "rows[0][11]",
                  "runCount": "rows[0][12]"
                }
              }
            ]""") //
        .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Tags", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Supported Archs", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Paused", BooleanCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Last Seen At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Run Count", IntCell.TYPE).createSpec()) //
        .build());

    // Raw Response option, built with the body included. Per the Result Format text, it yields
    // body and status in one row.
    MAPPERS.add(new SimpleResponseMapper.Builder() //
        .withBody() //
        .build());

    // Adds whatever mappers are registered for the operation id CreateExecutor, so the list can
    // hold more than the two built-in entries.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CreateExecutor"));

    // List.sort is stable, so entries with equal priority keep the insertion order above: table
    // mapper, raw mapper, then extensions. Whatever comes first after sorting becomes the default
    // Result Format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Checks presence only. Null or empty text fails, but a body of whitespace or malformed JSON
   * passes, because no schema check is done here.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    // required parameters
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestParams getRequestParams() {
    // Method, path and JSON content types are fixed. Only the body and the chosen mapper vary with
    // the settings.
    var builder = new HttpRequestParams.Builder();
    //
    // Set request parameters
    //
    builder.setMethod("POST");
    builder.setPath("/executor");
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);
    builder.setResponseType("application/json");
    //
    // Pick a response mapper whose id matches the selected result format
    //
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
