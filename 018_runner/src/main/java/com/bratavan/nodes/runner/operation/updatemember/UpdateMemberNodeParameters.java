/*
 * Holds the dialog settings for a PUT request to /member/{id} and turns them into request
 * parameters for the shared HTTP node model. The user enters a member ID, a JSON body prefilled
 * from an example resource and checkable against a schema, and a result format picked from a
 * static, priority-sorted list of response mappers. validate rejects missing values;
 * getRequestParams packs everything into one HttpRequestParams.
 */
package com.bratavan.nodes.runner.operation.updatemember;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class UpdateMemberNodeParameters implements HttpRequestNodeParameters {


  @Widget(title = "ID", description = """
      \tStringified ObjectId (hexadecimal string with 24 characters).
      See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String id = null;

  @Widget(title = "Body", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextAreaWidget(rows = 15)
  @ValueReference(BodyRef.class)
  String body = BODY_DEFAULT_VALUE;
  /**
   * Passed to the validation message provider below as the reference to the body value.
   */
  private static final class BodyRef implements ParameterReference<String> {}
  /**
   * Read once, at class initialization, through Utils.readToString with this class as anchor;
   * every new instance starts with this same text.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateMemberNodeParameters.class);
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  @Widget(title = "Validate JSON", description = "", advanced = true)
  @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
  Void validateBodyButton;
  private static final class BodyValidateButtonRef implements ButtonReference {}

  @Widget(title = "Body: Validation", description = "", advanced = true)
  @TextAreaWidget(rows = 15)
  @ValueProvider(BodyValidateMessageProvider.class)
  @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
  @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
  String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

  private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
    public BodyValidateMessageProvider() {
      // Gives the shared provider the schema resource name, the button reference and the body
      // reference, in that order.
      super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
    }
  }

  @Widget(title = "Result Format", description = """
  \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
  \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
  \tand columns.</p>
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
  \t</ul>
  \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
  \t<ul>
  \t\t<li><b>body:</b> Response body</li>
  \t\t<li><b>status:</b> HTTP status code</li>
  \t</ul>
  """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(UpdateMemberNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Filled and sorted once in the static block below; the choices provider and getRequestParams
   * read this same list.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift spec copies each top-level response field into a cell of the first row, and
    // each index must match the order of the addBodyColumn calls: "role" goes to rows[0][4], the
    // fifth column, Role, and "deletable" to index 5, the boolean Deletable column. Reordering
    // columns without renumbering the spec misaligns cells.
    MAPPERS.add(new TransformToTableMapper.Builder()
        .useJoltMapping("""
[{"operation":"shift","spec":{"_id":"rows[0][0]","kind":"rows[0][1]","user":"rows[0][2]","project":"rows[0][3]","role":"rows[0][4]","deletable":"rows[0][5]","createdAt":"rows[0][6]","updatedAt":"rows[0][7]","createdBy":"rows[0][8]","updatedBy":"rows[0][9]"}}]\
""")
        .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("User", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Role", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE).createSpec())
        .build()
    );
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Mappers that ExtensionResponseMapper matches to the UpdateMember operation ID are appended,
    // so the list may hold more than two entries.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateMember"));
    // Sorting after every addition lets an extension mapper with a lower priority value move ahead
    // of both built-in ones and become the default.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class UpdateMemberNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    if(id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cID\u201d is required.");
    }
    if(body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
    }
    if(resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  /**
   * Builds a fresh request description from the current fields on each call; the path keeps its
   * {id} placeholder and the ID travels as a PATH parameter of that name.
   */
  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("PUT");
    builder.setPath("/member/{id}");
    builder.addParam(new Param(ParamType.PATH, "id", id));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);
    builder.setResponseType("application/json");
    // Passes the whole mapper list with the stored identifier and leaves the choice to the
    // builder.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
