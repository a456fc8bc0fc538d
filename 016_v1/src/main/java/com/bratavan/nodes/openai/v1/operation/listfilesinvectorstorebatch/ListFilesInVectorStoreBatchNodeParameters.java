/*
 * Holds the node's dialog settings and turns them into the parts of an HTTP request: two path
 * parameters, optional query parameters, one header and no body. Each optional query field has a
 * boolean toggle whose ValueReference drives a SHOW Effect on the field. getQueryParams sends a
 * field only while its toggle is on. The resultFormat string selects one of the two MAPPERS by
 * identifier, and validate checks only the four required string settings.
 */
package com.bratavan.nodes.openai.v1.operation.listfilesinvectorstorebatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class ListFilesInVectorStoreBatchNodeParameters implements HttpRequestNodeParameters {

  /**
   * Feeds the Order drop-down from the static ORDER_VALUES array. The other two providers below
   * work the same way with their own arrays.
   */
  private static final class OrderChoicesProvider implements StringChoicesProvider {

    @Override
    public List<String> choices(final NodeParametersInput context) {
      return Arrays.asList(ORDER_VALUES);
    }
  }

  private static final class Open_AI_BetaChoicesProvider implements StringChoicesProvider {

    @Override
    public List<String> choices(final NodeParametersInput context) {
      return Arrays.asList(OPEN_AI_BETA_VALUES);
    }
  }

  private static final class FilterChoicesProvider implements StringChoicesProvider {

    @Override
    public List<String> choices(final NodeParametersInput context) {
      return Arrays.asList(FILTER_VALUES);
    }
  }

  @Widget(title = "OpenAI Beta", description = "Calls to the Assistants API require that you pass a beta HTTP header.\n")
  @ChoicesProvider(Open_AI_BetaChoicesProvider.class)
  @Migrate(loadDefaultIfAbsent = true)
  String openAIBeta = OPEN_AI_BETA_VALUES[0];

  /**
   * Read by the instance initializer above even though it is declared later. Static fields are set
   * when the class initializes, which happens before any instance field initializer runs.
   */
  private static final String[] OPEN_AI_BETA_VALUES = new String[]{"assistants=v2"};

  @Widget(title = "Vector Store Id", description = "The ID of the vector store that the files belong to.\n")
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String vectorStoreId = null;

  @Widget(title = "Batch Id", description = "The ID of the file batch that the files belong to.\n")
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String batchId = null;

  @Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
  @ValueReference(LimitEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean limitEnabled = false;

  /**
   * Marker type that links the limitEnabled toggle to the SHOW effect on the limit field. The
   * other *EnabledRef types play the same role for their fields.
   */
  private static final class LimitEnabledRef implements BooleanReference {

  }

  @Widget(title = "Limit", description = "A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.\n")
  @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
  @NumberInputWidget
  @Migrate(loadDefaultIfAbsent = true)
  int limit = 20;

  @Widget(title = "Set Order", description = "Enable to set the optional field <b>Order</b>")
  @ValueReference(OrderEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean orderEnabled = false;

  private static final class OrderEnabledRef implements BooleanReference {

  }

  @Widget(title = "Order", description = "Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.\n")
  @Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(OrderChoicesProvider.class)
  @Migrate(loadDefaultIfAbsent = true)
  String order = "desc";

  private static final String[] ORDER_VALUES = new String[]{"asc", "desc"};

  @Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
  @ValueReference(AfterEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean afterEnabled = false;

  private static final class AfterEnabledRef implements BooleanReference {

  }

  @Widget(title = "After", description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.\n")
  @Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
  @Migrate(loadDefaultIfAbsent = true)
  String after = null;

  @Widget(title = "Set Before", description = "Enable to set the optional field <b>Before</b>")
  @ValueReference(BeforeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean beforeEnabled = false;

  private static final class BeforeEnabledRef implements BooleanReference {

  }

  @Widget(title = "Before", description = "A cursor for use in pagination. <tt>before</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, starting with obj_foo, your subsequent call can include before=obj_foo in order to fetch the previous page of the list.\n")
  @Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
  @Migrate(loadDefaultIfAbsent = true)
  String before = null;

  @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
  @ValueReference(FilterEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean filterEnabled = false;

  private static final class FilterEnabledRef implements BooleanReference {

  }

  @Widget(title = "Filter", description = "Filter by file status. One of <tt>in_progress</tt>, <tt>completed</tt>, <tt>failed</tt>, <tt>cancelled</tt>.\n")
  @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(FilterChoicesProvider.class)
  @Migrate(loadDefaultIfAbsent = true)
  String filter = FILTER_VALUES[0];

  private static final String[] FILTER_VALUES = new String[]{"in_progress", "completed", "failed", "cancelled"};

  /**
   * Supplies this node's MAPPERS to the shared choices provider, which builds the Result Format
   * choices from them.
   */
  private static final class ListFilesInVectorStoreBatchNodeParametersResponseMapperChoicesProvider extends
      NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      \t<li><b>Object:</b> </li>
      \t<li><b>Data:</b> </li>
      \t<li><b>First Id:</b> </li>
      \t<li><b>Last Id:</b> </li>
      \t<li><b>Has More:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      \t<li><b>body:</b> Response body</li>
      \t<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(ListFilesInVectorStoreBatchNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * Index 0 is the default format, so reordering the array changes what new nodes produce. The
   * Jolt shift copies the five top-level response fields into row 0, columns 0 to 4, in the same
   * order as the addBodyColumn calls. For example, "first_id" lands in rows[0][2], which is the
   * "First Id" string column, and "has_more" lands in rows[0][4], which is the "Has More" boolean
   * column. The second mapper keeps the raw body.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
      new TransformToTableMapper.Builder()
      .useJoltMapping(
          """
          [{"operation":"shift","spec":{"object":"rows[0][0]","data":"rows[0][1]","first_id":"rows[0][2]","last_id":"rows[0][3]","has_more":"rows[0][4]"}}]""")
      .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("First Id", StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCellFactory.TYPE).createSpec())
      .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCellFactory.TYPE).createSpec())
      .build(), new SimpleResponseMapper.Builder().withBody().build()};

  @Override
  public ResponseMapper getResponseMapper() {
    // Linear search over the two mappers by identifier. If the stored format matches neither,
    // orElseThrow raises NoSuchElementException rather than returning null.
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst().orElseThrow();
  }

  /**
   * Checks only the always-required strings. Optional query fields and their toggles are not
   * checked here, and a resultFormat that is non-empty but unknown still passes, failing later in
   * getResponseMapper.
   */
  public void validate() throws InvalidSettingsException {
    if (openAIBeta == null || openAIBeta.isEmpty()) {
      throw new InvalidSettingsException("Value for “OpenAI Beta” is required.");
    }
    if (vectorStoreId == null || vectorStoreId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
    }
    if (batchId == null || batchId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Batch Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "application/json";
  }

  @Override
  public List<Param> getPathParams() {
    // Each Param name here matches a brace placeholder in the factory's path template. A new
    // placeholder in the template needs a matching Param here.
    var params = new ArrayList<Param>();
    params.add(new Param("vector_store_id", vectorStoreId));
    params.add(new Param("batch_id", batchId));
    return params;
  }

  @Override
  public List<Param> getQueryParams() {
    // Builds the list in a fixed order: limit, order, after, before, filter. With limitEnabled on
    // and limit 50, plus filterEnabled on with the default filter, the result is [limit=50,
    // filter=in_progress]. With no toggles on, the list is empty.
    var params = new ArrayList<Param>();
    if (this.limitEnabled) {
      params.add(new Param("limit", this.limit));
    }
    if (this.orderEnabled) {
      params.add(new Param("order", order));
    }
    if (this.afterEnabled) {
      params.add(new Param("after", after));
    }
    if (this.beforeEnabled) {
      params.add(new Param("before", before));
    }
    if (this.filterEnabled) {
      params.add(new Param("filter", filter));
    }
    return params;
  }

  @Override
  public List<Param> getHeaderParams() {
    var params = new ArrayList<Param>();
    // The only header this node adds. Its value comes from the single-choice openAIBeta setting,
    // which validate requires to be non-empty.
    params.add(new Param("OpenAI-Beta", openAIBeta));
    return params;
  }

  @Override
  public BodyType getBodyType() {
    // A GET request with no payload, so getJsonBody below returns null to match.
    return BodyType.NONE;
  }

  @Override
  public String getJsonBody() {
    return null;
  }
}
