/*
 * Holds the dialog settings for the single-list request and turns them into an HTTP request
 * description. The settings are a required id and revision, a result format, and five optional
 * multi-value query fields, each gated by a boolean toggle. Per-field persistors store each value
 * array as a plain string array, and nested choices providers limit every entry to a fixed list. A
 * static, priority-sorted list of response mappers supplies both the result format choices and the
 * mapper chosen at request time. validate() checks the required strings, and getRequestParams()
 * assembles the method, path, path, query and header parameters, and response handling from the
 * current values.
 */
package com.bratavan.nodes.klaviyo.operation.getlist;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Every instance field below is read by getRequestParams, so a new setting only reaches the
 * request once it is also added there.
 */
final class GetListNodeParameters implements HttpRequestNodeParameters {
  /**
   * Stores the include selections under the single key include as a string array, converting to
   * and from the Include row objects the array widget edits. The four other optional arrays repeat
   * this pattern and differ only in key, row type and choice list.
   */
  private static final class IncludePersistor implements NodeParametersPersistor<GetListNodeParameters.Include[]> {
    /**
     * The first allowed value, flow-triggers, serves two roles: it is the element loaded when the
     * key is absent, and it is the seed element of the include field's default array.
     */
    static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
    static final String CONFIG_KEY = "include";

    @Override
    public GetListNodeParameters.Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // getStringArray falls back to the one-element default only when the key is missing, so
      // settings without this key load as [flow-triggers], while a stored empty array stays empty.
      // Each stored string becomes one Include.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
          .map(GetListNodeParameters.Include::new) //
          .toArray(GetListNodeParameters.Include[]::new);
    }

    @Override
    public void save(final GetListNodeParameters.Include[] obj, final NodeSettingsWO settings) {
      // Writes only each row's text, in array order. The enabled toggle is saved separately, so
      // the values persist even while the field is switched off.
      String[] stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      // Reports the one settings key this persistor owns, so the whole array maps to a single
      // config path.
      return new String[][]{{CONFIG_KEY}};
    }
  }

  @SuppressWarnings("hiding")
  static final class Include implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(IncludeChoicesProvider.class)
    String text;

    private static final class IncludeChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        // Returns the fixed list unchanged, so the dialog offers exactly flow-triggers and tags.
        return Arrays.asList(INCLUDE_VALUES);
      }
    }

    /**
     * Leaves text null. The persistor's load always uses the one-argument constructor instead.
     */
    Include() {
    }

    Include(final String text) {
      this.text = text;
    }
  }

  /**
   * Same persistence scheme as IncludePersistor, under key fieldsTag. A missing key loads as the
   * single element id.
   */
  private static final class Fields_TagPersistor implements NodeParametersPersistor<GetListNodeParameters.Fields_Tag[]> {
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];
    static final String CONFIG_KEY = "fieldsTag";

    @Override
    public GetListNodeParameters.Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
          .map(GetListNodeParameters.Fields_Tag::new) //
          .toArray(GetListNodeParameters.Fields_Tag[]::new);
    }

    @Override
    public void save(final GetListNodeParameters.Fields_Tag[] obj, final NodeSettingsWO settings) {
      String[] stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  @SuppressWarnings("hiding")
  static final class Fields_Tag implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_TagChoicesProvider.class)
    String text;

    private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        return Arrays.asList(FIELDS_TAG_VALUES);
      }
    }

    Fields_Tag() {
    }

    Fields_Tag(final String text) {
      this.text = text;
    }
  }

  /**
   * Same persistence scheme under key fieldsList. A missing key loads as the single element
   * created.
   */
  private static final class Fields_ListPersistor implements NodeParametersPersistor<GetListNodeParameters.Fields_List[]> {
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];
    static final String CONFIG_KEY = "fieldsList";

    @Override
    public GetListNodeParameters.Fields_List[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
          .map(GetListNodeParameters.Fields_List::new) //
          .toArray(GetListNodeParameters.Fields_List[]::new);
    }

    @Override
    public void save(final GetListNodeParameters.Fields_List[] obj, final NodeSettingsWO settings) {
      String[] stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  @SuppressWarnings("hiding")
  static final class Fields_List implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_ListChoicesProvider.class)
    String text;

    private static final class Fields_ListChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        return Arrays.asList(FIELDS_LIST_VALUES);
      }
    }

    Fields_List() {
    }

    Fields_List(final String text) {
      this.text = text;
    }
  }

  /**
   * Same persistence scheme under key fieldsFlow. A missing key loads as the single element
   * archived.
   */
  private static final class Fields_FlowPersistor implements NodeParametersPersistor<GetListNodeParameters.Fields_Flow[]> {
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
    static final String CONFIG_KEY = "fieldsFlow";

    @Override
    public GetListNodeParameters.Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
          .map(GetListNodeParameters.Fields_Flow::new) //
          .toArray(GetListNodeParameters.Fields_Flow[]::new);
    }

    @Override
    public void save(final GetListNodeParameters.Fields_Flow[] obj, final NodeSettingsWO settings) {
      String[] stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  @SuppressWarnings("hiding")
  static final class Fields_Flow implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_FlowChoicesProvider.class)
    String text;

    private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        return Arrays.asList(FIELDS_FLOW_VALUES);
      }
    }

    Fields_Flow() {
    }

    Fields_Flow(final String text) {
      this.text = text;
    }
  }

  /**
   * Same persistence scheme under key additionalFieldsList. A missing key loads as the single
   * element profile_count.
   */
  private static final class Additional_Fields_ListPersistor implements NodeParametersPersistor<GetListNodeParameters.Additional_Fields_List[]> {
    static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_LIST_VALUES[0];
    static final String CONFIG_KEY = "additionalFieldsList";

    @Override
    public GetListNodeParameters.Additional_Fields_List[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
          .map(GetListNodeParameters.Additional_Fields_List::new) //
          .toArray(GetListNodeParameters.Additional_Fields_List[]::new);
    }

    @Override
    public void save(final GetListNodeParameters.Additional_Fields_List[] obj, final NodeSettingsWO settings) {
      String[] stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  @SuppressWarnings("hiding")
  static final class Additional_Fields_List implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(Additional_Fields_ListChoicesProvider.class)
    String text;

    private static final class Additional_Fields_ListChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(final NodeParametersInput context) {
        return Arrays.asList(ADDITIONAL_FIELDS_LIST_VALUES);
      }
    }

    Additional_Fields_List() {
    }

    Additional_Fields_List(final String text) {
      this.text = text;
    }
  }

  /**
   * Required: validate() rejects null or empty, and the not-empty input validation flags it in the
   * dialog. Because the default is null, a fresh node fails validation until an id is entered.
   */
  @Widget(title = "Id", description = """
      Primary key that uniquely identifies this list. Generated by Klaviyo.
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;

  /**
   * This toggle has two effects. Through AdditionalFieldsListEnabledRef it shows or hides the
   * array below, and getRequestParams reads it to decide whether those values are sent. It
   * defaults to off, so the seeded profile_count element is not sent until it is enabled.
   */
  @Widget(title = "Set Additional Fields[list]", description = "Enable to set the optional field <b>Additional Fields[list]</b>")
  @ValueReference(AdditionalFieldsListEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean additionalFieldsListEnabled = false;

  /**
   * Marker type that lets the Effect on additionalFieldsList read the toggle above.
   */
  private static final class AdditionalFieldsListEnabledRef implements BooleanReference {
  }

  /**
   * Visible only while its toggle is on. The default array already holds one profile_count row,
   * and the node description warns that this value has much stricter rate limits.
   */
  @Widget(title = "Additional Fields[list]", description = """
      Request additional fields not included by default in the response. Supported values: 'profile_count'
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = AdditionalFieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Additional_Fields_ListPersistor.class)
  Additional_Fields_List[] additionalFieldsList = new Additional_Fields_List[]{new Additional_Fields_List(Additional_Fields_ListPersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * Must stay non-empty, because the persistor reads index 0 during class initialization. The same
   * rule holds for every value array below.
   */
  private static final String[] ADDITIONAL_FIELDS_LIST_VALUES = new String[]{"profile_count"};

  /**
   * Gates both the visibility of the flow fields array and whether its values reach the query.
   */
  @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
  @ValueReference(FieldsFlowEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsFlowEnabled = false;

  /**
   * Marker type read by the Effect on fieldsFlow.
   */
  private static final class FieldsFlowEnabledRef implements BooleanReference {
  }

  /**
   * Seeded with one archived row, which is only sent when fieldsFlowEnabled is true.
   */
  @Widget(title = "Fields[flow]", description = """
      For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_FlowPersistor.class)
  Fields_Flow[] fieldsFlow = new Fields_Flow[]{new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * Allowed sparse field names for flows. archived comes first and is therefore the default
   * element.
   */
  private static final String[] FIELDS_FLOW_VALUES = new String[]{"archived", "created", "id", "name", "status", "trigger_type", "updated"};

  /**
   * Gates both the visibility of the list fields array and whether its values reach the query.
   */
  @Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
  @ValueReference(FieldsListEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsListEnabled = false;

  /**
   * Marker type read by the Effect on fieldsList.
   */
  private static final class FieldsListEnabledRef implements BooleanReference {
  }

  /**
   * Seeded with one created row, which is only sent when fieldsListEnabled is true.
   */
  @Widget(title = "Fields[list]", description = """
      For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_ListPersistor.class)
  Fields_List[] fieldsList = new Fields_List[]{new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * profile_count appears here as a selectable field name, independent of the additional fields
   * setting.
   */
  private static final String[] FIELDS_LIST_VALUES = new String[]{"created", "id", "name", "opt_in_process", "profile_count", "updated"};

  /**
   * Gates both the visibility of the tag fields array and whether its values reach the query.
   */
  @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
  @ValueReference(FieldsTagEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsTagEnabled = false;

  /**
   * Marker type read by the Effect on fieldsTag.
   */
  private static final class FieldsTagEnabledRef implements BooleanReference {
  }

  /**
   * Seeded with one id row, which is only sent when fieldsTagEnabled is true.
   */
  @Widget(title = "Fields[tag]", description = """
      For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_TagPersistor.class)
  Fields_Tag[] fieldsTag = new Fields_Tag[]{new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * Only id and name can be chosen; id is the default element.
   */
  private static final String[] FIELDS_TAG_VALUES = new String[]{"id", "name"};

  /**
   * Gates both the visibility of the include array and whether its values reach the query.
   */
  @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
  @ValueReference(IncludeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean includeEnabled = false;

  /**
   * Marker type read by the Effect on include.
   */
  private static final class IncludeEnabledRef implements BooleanReference {
  }

  /**
   * Seeded with one flow-triggers row, which is only sent when includeEnabled is true.
   */
  @Widget(title = "Include", description = """
      For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(IncludePersistor.class)
  Include[] include = new Include[]{new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * Related resources that can be requested. flow-triggers comes first and becomes the default
   * element.
   */
  private static final String[] INCLUDE_VALUES = new String[]{"flow-triggers", "tags"};

  /**
   * Sent as the revision header, not as a query parameter. It is required by validate(), but the
   * format is not parsed or checked here.
   */
  @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Holds the identifier of a mapper from MAPPERS, not the mapper itself. The choices provider
   * lists MAPPERS, and getRequestParams picks the mapper by this string. The default is the
   * identifier of the first mapper after sorting, so it depends on the mapper priorities.
   */
  @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>\n\t<li><b>Relationships:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(GetListNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Filled once in the static block below and shared by the choices provider, the resultFormat
   * default and getRequestParams. Class initialization completes before any instance exists, so
   * the default identifier always comes from the sorted list.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The table mapper's Jolt shift moves data.type, data.attributes, data.id, data.relationships
    // and data.links into row 0, columns 0 to 4. The five body columns are added in that same
    // order, so reordering either side pairs column names with the wrong values. Type and Id
    // become string cells, and the other three become JSON cells.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
        .build());
    // The raw response mapper, which returns the response body as received; per the Result Format
    // description, its row carries the body and the status code.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends any mappers registered for the operation id get_list. There may be none, leaving
    // only the two built-in mappers.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_list"));
    // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep the
    // insertion order above. Index 0 after this sort becomes the default result format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Ties the dialog's result format choices to the same list getRequestParams picks from, so every
   * offered identifier can be resolved.
   */
  private static final class GetListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    if (id == null || id.isEmpty())
      throw new InvalidSettingsException("Value for \u201cId\u201d is required.");

    if (revision == null || revision.isEmpty())
      throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");

    if (resultFormat == null || resultFormat.isEmpty())
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/lists/{id}");
    // The path parameter's name matches the {id} placeholder in the path set above.
    builder.addParam(new Param(ParamType.PATH, "id", id));
    // Each enabled array adds one query parameter per element, all under the same name. For
    // example, with fieldsList set to [id, name] and its toggle on, the request gets two entries:
    // fields[list]=id and fields[list]=name. A disabled array adds nothing, even if it holds
    // values. Parameters are added in a fixed order: additional fields, flow, list, tag, include.
    if (additionalFieldsListEnabled)
      Arrays.stream(additionalFieldsList).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "additional-fields[list]", value.text)));
    if (fieldsFlowEnabled)
      Arrays.stream(fieldsFlow).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
    if (fieldsListEnabled)
      Arrays.stream(fieldsList).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[list]", value.text)));
    if (fieldsTagEnabled)
      Arrays.stream(fieldsTag).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
    if (includeEnabled)
      Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
    // The API revision travels as a header, added after all query parameters.
    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    // A GET request carries no body. The expected response media type is the JSON:API type.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/vnd.api+json");
    // Chooses the mapper from MAPPERS by resultFormat, the same list the dialog offered, so the
    // table layout follows the user's Result Format choice.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
