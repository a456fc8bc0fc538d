/*
 * Holds the Create User settings and turns them into a POST request to /user with a JSON body. In
 * the dialog the user edits the body text and picks a result format, and a button with a read-only
 * message field checks the body against body_schema.json. A static block assembles the response
 * mappers once and sorts them by priority. The same list supplies the result format choices and is
 * searched again by the chosen identifier when getRequestParams builds the request. validate only
 * checks that body and result format are non-empty.
 */
package com.bratavan.nodes.runner.operation.createuser;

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
import org.knime.core.data.def.StringCell;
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

@SuppressWarnings({"restriction"})
final class CreateUserNodeParameters implements HttpRequestNodeParameters {

  // JSON sent as the request body, starting from the text read from body_example.json;
  // loadDefaultIfAbsent makes settings stored without this key load that default instead of
  // failing.
  @Widget(
    title = "Body",
    description = "\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextAreaWidget(rows = 15)
  @ValueReference(BodyRef.class)
  String body = BODY_DEFAULT_VALUE;

  // Reference key passed to the validation message provider so it can read the current body value.
  private static final class BodyRef implements ParameterReference<String> {
  }

  // Static fields are initialized when the class loads, before any instance, so body can use this
  // default even though it is declared above it.
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateUserNodeParameters.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  // A Void field that only renders a button; its reference BodyValidateButtonRef is handed to
  // BodyValidateMessageProvider.
  @Widget(
    title = "Validate JSON",
    description = "",
    advanced = true
  )
  @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
  Void validateBodyButton;

  // Displays the schema check outcome supplied by BodyValidateMessageProvider; the effect disables
  // it under AlwaysTruePredicate, and saving goes through DoNotPersistValidationMessage instead of
  // default persistence.
  @Widget(
    title = "Body: Validation",
    description = "",
    advanced = true
  )
  @TextAreaWidget(rows = 15)
  @ValueProvider(BodyValidateMessageProvider.class)
  @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
  @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
  String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

  private static final class BodyValidateButtonRef implements ButtonReference {
  }

  private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
    public BodyValidateMessageProvider() {
      // Binds the shared validation logic to this node: the schema file name, the button reference
      // and the body reference, in that order.
      super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
    }
  }

  // Identifier of the chosen response mapper, defaulting to whichever mapper sits at index 0 after
  // sorting; the static block has filled MAPPERS before any instance initializer runs, and stored
  // values are loaded through ResponseMapperMigration.
  @Widget(
    title = "Result Format",
    description = """
      	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
      	and columns.</p>
      	<ul>
      		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
      See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
      		<li><b>Kind:</b> </li>
      		<li><b>Email:</b> </li>
      		<li><b>Role:</b> </li>
      		<li><b>Confirmed At:</b> </li>
      		<li><b>Last Login At:</b> </li>
      		<li><b>Created At:</b> </li>
      		<li><b>Updated At:</b> </li>
      		<li><b>Deletable:</b> </li>
      	</ul>
      	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      	<ul>
      		<li><b>body:</b> Response body</li>
      		<li><b>status:</b> HTTP status code</li>
      	</ul>
      """
  )
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreateUserNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  // One list per class, read both by the dialog choices provider and by getRequestParams.
  private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The Jolt shift writes each response field into row 0 at its column's index, for example
    // createdAt goes to rows[0][6], the seventh column added below, "Created At"; reordering spec
    // indices or addBodyColumn calls breaks this match.
    MAPPERS.add(new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"email\":\"rows[0][2]\",\"role\":\"rows[0][3]\",\"confirmedAt\":\"rows[0][4]\",\"lastLoginAt\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"deletable\":\"rows[0][8]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Email", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Confirmed At", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Last Login At", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
      .build());
    // Raw mapper that keeps the response body, giving the Raw Response format.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends whatever extension mappers are returned for operation id CreateUser; an empty result
    // leaves only the two built-in mappers.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CreateUser"));
    // Sorts ascending by priority, so the smallest priority becomes the default Result Format;
    // List.sort is stable, so equal priorities keep insertion order, and an extension mapper with
    // a lower priority than the built-ins takes index 0.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class CreateUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      // Returns the list itself, so the offered choices are exactly the mappers getRequestParams
      // searches.
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // isEmpty only rejects "", so a body made of spaces passes this check.
    if (body == null || body.isEmpty()) throw new InvalidSettingsException("Value for “Body” is required.");
    if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    var builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/user");
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);
    builder.setResponseType("application/json");
    // Looks up the mapper for the stored identifier among the same MAPPERS offered in the dialog.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
