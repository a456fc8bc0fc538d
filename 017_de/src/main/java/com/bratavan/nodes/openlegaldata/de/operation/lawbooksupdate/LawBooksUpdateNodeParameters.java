/*
 * Holds the dialog settings for a PUT request that replaces one law book, chosen by integer id,
 * with a JSON body, and turns them into request parameters. The body text starts from a bundled
 * example. A button-driven provider checks the body against a JSON schema and shows the outcome in
 * a read-only field that is never saved. A static list of response mappers, sorted by priority,
 * supplies both the Result Format choices and the mapper picked when the request is built; its
 * first entry is the default. validate rejects an empty body or an empty format before
 * getRequestParams assembles the method, path, id, body and mapper.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksupdate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * Node parameters for the Law Books Update node.
 * <p>
 * ViewSet for law books (e.g. BGB, StGB, GG).
 * <p>
 * Lists, retrieves, creates, and updates law books. Each book can have
 * multiple revisions identified by <tt>revision_date</tt>; the most recent is
 * marked <tt>latest=True</tt>. Filter by <tt>slug</tt>, <tt>code</tt>, <tt>latest</tt>, or <tt>revision_date</tt>.
 * Write operations require authentication.
 * <p>
 * Operation: &lt;tt&gt;PUT /api/law_books/{id}/&lt;/tt&gt;
 */
final class LawBooksUpdateNodeParameters implements HttpRequestNodeParameters {
  /**
   * Fills the {id} segment of the path through a PATH parameter in getRequestParams. Settings
   * saved without this key load the default 0.
   */
  @Migrate(loadDefaultIfAbsent = true)
  @Widget(title = "Id",
      description = "Ein eindeutiger Ganzzahl-Wert, der law book identifiziert.\n")
  @NumberInputWidget()
  int id = 0;

  /**
   * Sent verbatim as the JSON request body, starting from the bundled example text. BodyRef lets
   * the validation provider read the current text.
   */
  @Migrate(loadDefaultIfAbsent = true)
  @Widget(title = "Body",
      description = "\n")
  @TextAreaWidget(rows = 15)
  @ValueReference(BodyRef.class)
  String body = BODY_DEFAULT_VALUE;
  private static final class BodyRef implements ParameterReference<String> {}
  /**
   * This is static, so it is set during class initialisation, before any instance initialiser of
   * body reads it, even though it is declared below body.
   */
  private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawBooksUpdateNodeParameters.class);
  /**
   * Name of the schema resource handed to the validation provider; only that provider uses it.
   */
  private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

  /**
   * This Void field stores nothing and exists only to render the button whose reference triggers
   * the validation provider.
   */
  @Widget(title = "Validate JSON",
      description = "",
      advanced = true)
  @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
  Void validateBodyButton;
  private static final class BodyValidateButtonRef implements ButtonReference {}

  /**
   * Read-only output: the always-true predicate keeps it disabled, it is not persisted, and
   * BodyValidateMessageProvider overwrites it. The string here is only the initial hint.
   */
  @Widget(title = "Body: Validation",
      description = "",
      advanced = true)
  @TextAreaWidget(rows = 15)
  @ValueProvider(BodyValidateMessageProvider.class)
  @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
  @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
  String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

  /**
   * Hands the schema file, the button that triggers a check and the body reference to the shared
   * validation logic in the superclass.
   */
  private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
    public BodyValidateMessageProvider() {
      super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
    }
  }

  /**
   * Holds the identifier of one entry in MAPPERS. It defaults to whichever mapper sorts first by
   * priority.
   */
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @Widget(title = "Result Format",
      description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    \t<li><b>Id:</b> </li>
                    \t<li><b>Code:</b> Book code (usually short title)</li>
                    \t<li><b>Slug:</b> Slugified book code</li>
                    \t<li><b>Title:</b> Full title of the book</li>
                    \t<li><b>Revision Date:</b> Date of revision</li>
                    \t<li><b>Latest:</b> Is true if this is the latest revision of this book</li>
                    \t<li><b>Order:</b> Indicates importance of this law book (used to order books in front end)</li>
                    \t<li><b>Review Status:</b> Review status for API-submitted law books</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>body:</b> Response body</li>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
  @ChoicesProvider(LawBooksUpdateNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Shared by every instance and by the choices provider. Because it is static, the block below
   * fills and sorts it before resultFormat's initialiser calls get(0).
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift maps each top-level field of the single returned book to one cell of row 0.
    // The column index in the spec must match the order of the addBodyColumn calls; for example,
    // code goes to rows[0][1] and so into the Code column.
    MAPPERS.add(new TransformToTableMapper.Builder()
      .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"code\":\"rows[0][1]\",\"slug\":\"rows[0][2]\",\"title\":\"rows[0][3]\",\"revision_date\":\"rows[0][4]\",\"latest\":\"rows[0][5]\",\"order\":\"rows[0][6]\",\"review_status\":\"rows[0][7]\"}}]")
      .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Code", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Revision Date", LocalDateCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Latest", BooleanCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.TYPE).createSpec())
      .build());
    // Raw Response option: one row holding the body and the status.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds the mappers that ExtensionResponseMapper finds for this operation id, which is the same
    // id the factory lists as a keyword.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_law_books_update"));
    // Sorts ascending by priority, so the lowest value becomes index 0 and thus the default.
    // List.sort is stable, so mappers with equal priority keep their insertion order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Feeds the same MAPPERS list to the Result Format dropdown, so every offered choice is one that
   * pickResponseMapper can find.
   */
  private static final class LawBooksUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Only body and result format are checked here, and the body only for being empty, not against
   * the schema. id accepts any int, including 0.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    if (body == null || body.isEmpty()) {
      throw new InvalidSettingsException("Value for “Body” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Builds a PUT to /api/law_books/{id}/ with the id as a path parameter and the body as JSON.
   * pickResponseMapper then selects the mapper in MAPPERS named by resultFormat.
   */
  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("PUT");
    builder.setPath("/api/law_books/{id}/");
    builder.addParam(new Param(ParamType.PATH, "id", id));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);
    builder.setResponseType("application/json");
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
