/*
 * Holds the Create Member dialog settings and builds from them a POST request to /member whose
 * body is the edited JSON text. The body field, the Validate JSON button and the disabled
 * validation message are linked through the marker types BodyRef and BodyValidateButtonRef. That
 * link lets BodyValidateMessageProvider check the body against body_schema.json on a button press.
 * A static, priority-sorted MAPPERS list supplies the Result Format choices, and the stored
 * identifier and the list go together to the request builder.
 */
package com.bratavan.nodes.runner.operation.createmember;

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
final class CreateMemberNodeParameters implements HttpRequestNodeParameters {

  /**
   * Sent unchanged as the JSON request body. It defaults to the bundled example, which
   * loadDefaultIfAbsent also applies to settings saved without this key. BodyRef makes the text
   * readable by the validation provider.
   */
  @Widget(title = "Body", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextAreaWidget(rows = 15)
  @ValueReference(BodyRef.class)
  String body = BODY_DEFAULT_VALUE;

  /**
   * Has no members and serves only as the key that identifies the body field to providers.
   */
  private static final class BodyRef implements ParameterReference<String> {

  }

  /**
   * Loaded once with the class. Instance initializers such as body run later, so this field may be
   * declared after body.
   */
  private static final String BODY_DEFAULT_VALUE = //
      Utils.readToString("body_example.json", CreateMemberNodeParameters.class);

  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  /**
   * A Void field that stores nothing and only renders the button tied to BodyValidateButtonRef.
   */
  @Widget(title = "Validate JSON", description = """
      """, advanced = true)
  @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
  Void validateBodyButton;

  private static final class BodyValidateButtonRef implements ButtonReference {

  }

  /**
   * Joins the schema resource, the triggering button and the body reference into one provider.
   */
  private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

    public BodyValidateMessageProvider() {
      super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
    }

  }

  /**
   * Filled by BodyValidateMessageProvider, kept disabled by the effect, and stored through
   * DoNotPersistValidationMessage. The initial text prompts for a check.
   */
  @Widget(title = "Body: Validation", description = """
      """, advanced = true)
  @TextAreaWidget(rows = 15)
  @ValueProvider(BodyValidateMessageProvider.class)
  @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
  @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
  String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

  /**
   * The description is three text blocks joined with plus, which yields the same string as one
   * block. The default is the identifier of the first mapper after sorting, which is available
   * because the static block completes before any instance is built.
   */
  @Widget(title = "Result Format", description = """
      \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
      \tand columns.</p>
      """ //
      + """
      \t<ul>
      \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
      See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
      \t\t<li><b>Kind:</b> </li>
      \t\t<li><b>User:</b> </li>
      \t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
      See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
      \t\t<li><b>Role:</b> </li>
      \t\t<li><b>Deletable:</b> </li>
      \t\t<li><b>Created At:</b> </li>
      \t\t<li><b>Updated At:</b> </li>
      \t\t<li><b>Created By:</b> </li>
      \t\t<li><b>Updated By:</b> </li>
      """ //
      + """
      \t</ul>
      \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      \t<ul>
      \t\t<li><b>body:</b> Response body</li>
      \t\t<li><b>status:</b> HTTP status code</li>
      \t</ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreateMemberNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Supplies the same MAPPERS object that getRequestParams uses, so the offered choices and the
   * request-time list cannot drift apart.
   */
  private static final class CreateMemberNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  /**
   * Declared ahead of the static block because static initializers run top to bottom, and the
   * block adds to this list.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // Each response field is shifted to row 0 at the column index given in the spec, which must
    // match the order of the addBodyColumn calls. For example, updatedBy goes to rows[0][9], the
    // tenth call, so it lands in Updated By as a JSON cell. User, Created By and Updated By are
    // typed as JSON, while Project is a plain string.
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
                  "user": "rows[0][2]",
                  "project": "rows[0][3]",
                  "role": "rows[0][4]",
                  "deletable": "rows[0][5]",
                  "createdAt": "rows[0][6]",
                  "updatedAt": "rows[0][7]",
                  "createdBy": "rows[0][8]",
                  "updatedBy": "rows[0][9]"
                }
              }
            ]""") //
        .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec()) //
        .build());

    // The Raw Response choice, built with the body; the Result Format text describes it as body
    // and status in one row.
    MAPPERS.add(new SimpleResponseMapper.Builder() //
        .withBody() //
        .build());

    // Appends any mappers matched by the operation id CreateMember.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CreateMember"));

    // The sort is stable, so ties keep the order table mapper, raw mapper, extensions. The first
    // element after sorting is the dialog default.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Rejects only null or empty values. Any non-empty body passes, whether or not it is valid JSON.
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
    // POST, the /member path and JSON types are constant. The body text and the mapper choice are
    // the only inputs from the settings.
    var builder = new HttpRequestParams.Builder();
    //
    // Set request parameters
    //
    builder.setMethod("POST");
    builder.setPath("/member");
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
