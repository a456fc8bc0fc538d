/*
 * Holds the dialog settings of the node and turns them into a GET request description. The
 * annotated fields become widgets. validate rejects missing required values. getRequestParams
 * builds the request in a fixed pattern: the ID as a path parameter, optional repeated query
 * parameters for sparse fieldsets, a revision header and no body. It then picks the response
 * mapper whose identifier was stored in resultFormat. MAPPERS is a static list filled and sorted
 * once at class load, and both the dialog choices and request building read from it.
 */
package com.bratavan.nodes.klaviyo.operation.getuniversalcontent;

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

/** Parameters of the Get Universal Content node. */
final class GetUniversalContentNodeParameters implements HttpRequestNodeParameters {

  /**
   * Starts as null, so an unconfigured node fails in validate. With loadDefaultIfAbsent, settings
   * saved without this key load that null default instead of throwing.
   */
  @Widget(title = "Id", description = "The ID of the universal content\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;

  /**
   * Controls only whether the field list is shown and sent. While it is false the list is still
   * saved, but getRequestParams adds no query parameter for it.
   */
  @Widget(
      title = "Set Fields[template Universal Content]",
      description =
          "Enable to set the optional field <b>Fields[template Universal Content]</b>")
  @ValueReference(FieldsTemplateUniversalContentEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsTemplateUniversalContentEnabled = false;

  /**
   * Marker type that links the checkbox value to the SHOW effect on the field list below.
   */
  private static final class FieldsTemplateUniversalContentEnabledRef
      implements BooleanReference {}

  /**
   * Defaults to one entry holding the first allowed value, "created". The custom persistor stores
   * the array as plain strings rather than as nested element settings.
   */
  @Widget(
      title = "Fields[template Universal Content]",
      description =
          "For more information please visit"
              + " https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(
      predicate = FieldsTemplateUniversalContentEnabledRef.class,
      type = Effect.EffectType.SHOW)
  @ArrayWidget(
      elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
      addButtonText = "Add")
  @Persistor(Fields_Template_Universal_ContentPersistor.class)
  Fields_Template_Universal_Content[] fieldsTemplateUniversalContent = {
    new Fields_Template_Universal_Content(
        Fields_Template_Universal_ContentPersistor.DEFAULT_ELEMENT_VALUE)
  };

  /**
   * Stores all entries as a single string array under one key.
   */
  private static final class Fields_Template_Universal_ContentPersistor
      implements NodeParametersPersistor<Fields_Template_Universal_Content[]> {

    static final String DEFAULT_ELEMENT_VALUE =
        FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES[0];
    static final String CONFIG_KEY = "fieldsTemplateUniversalContent";

    @Override
    public Fields_Template_Universal_Content[] load(NodeSettingsRO settings) throws InvalidSettingsException {

      // If the key is missing, a one-element default array is used instead of failing. Each stored
      // string is wrapped in an element, so a saved array of "id" and "name" loads as two entries.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
          .map(Fields_Template_Universal_Content::new)
          .toArray(Fields_Template_Universal_Content[]::new);
    }

    @Override
    public void save(Fields_Template_Universal_Content[] obj, NodeSettingsWO settings) {

      // Only the text of each entry is written, in list order.
      String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    /**
     * Reports the one settings key this persistor writes.
     */
    public String[][] getConfigPaths() {
      return new String[][] {{CONFIG_KEY}};
    }
  }

  /**
   * One row of the field list, holding a single text value chosen from the allowed names.
   */
  static final class Fields_Template_Universal_Content implements WidgetGroup {

    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_Template_Universal_ContentChoicesProvider.class)
    String text;

    private static final class Fields_Template_Universal_ContentChoicesProvider
        implements StringChoicesProvider {

      public List<String> choices(NodeParametersInput context) {
        return Arrays.asList(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES);
      }
    }

    /**
     * Leaves text null until a value is set.
     */
    Fields_Template_Universal_Content() {}

    Fields_Template_Universal_Content(String text) {
      this.text = text;
    }
  }

  /**
   * Allowed sparse-fieldset names in dotted path form. The order matters because index 0 serves as
   * the default for new and missing entries.
   */
  private static final String[] FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES =
      new String[] {
        "created",
        "definition",
        "definition.content_type",
        "definition.data",
        "definition.data.content",
        "definition.data.display_options",
        "definition.data.display_options.content_repeat",
        "definition.data.display_options.content_repeat.item_alias",
        "definition.data.display_options.content_repeat.repeat_for",
        "definition.data.display_options.show_on",
        "definition.data.display_options.visible_check",
        "definition.data.styles",
        "definition.data.styles.background_color",
        "definition.data.styles.block_background_color",
        "definition.data.styles.block_border_color",
        "definition.data.styles.block_border_style",
        "definition.data.styles.block_border_width",
        "definition.data.styles.block_padding_bottom",
        "definition.data.styles.block_padding_left",
        "definition.data.styles.block_padding_right",
        "definition.data.styles.block_padding_top",
        "definition.data.styles.color",
        "definition.data.styles.extra_css_class",
        "definition.data.styles.font_family",
        "definition.data.styles.font_size",
        "definition.data.styles.font_style",
        "definition.data.styles.font_weight",
        "definition.data.styles.inner_padding_bottom",
        "definition.data.styles.inner_padding_left",
        "definition.data.styles.inner_padding_right",
        "definition.data.styles.inner_padding_top",
        "definition.data.styles.letter_spacing",
        "definition.data.styles.line_height",
        "definition.data.styles.mobile_stretch_content",
        "definition.data.styles.text_align",
        "definition.data.styles.text_decoration",
        "definition.data.styles.text_table_layout",
        "definition.type",
        "id",
        "name",
        "screenshot_status",
        "screenshot_url",
        "updated"
      };

  /**
   * Sent unchanged as the revision header on every request. An empty value is rejected both by the
   * widget and by validate.
   */
  @Widget(
      title = "Revision",
      description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  @Widget(
      title = "Result Format",
      description =
          """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
\t<li><b>Type:</b> </li>
\t<li><b>Id:</b> The ID of the universal content</li>
\t<li><b>Attributes:</b> </li>
\t<li><b>Links:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
\t<li><b>body:</b> Response body</li>
\t<li><b>status:</b> HTTP status code</li>
</ul>
""")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(GetUniversalContentNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  private static final class GetUniversalContentNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Filled only in the static block below and never changed afterwards.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The shift spec moves data.type, data.id, data.attributes and data.links into columns 0 to 3
    // of row 0. That order must match the four body columns added after it. For example, a body
    // whose data has type "x" and id "1" yields one row with Type x, Id 1, and Attributes and
    // Links as JSON cells.
    MAPPERS.add(
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                """
[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
            .addBodyColumn(
                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
    // Raw format that puts the response body into a single row.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends any further mappers registered for this operation id.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_universal_content"));
    // List.sort is stable, so mappers with equal priority keep their insertion order. Position 0,
    // and with it the default format, depends on priority rather than on the order they were
    // added.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Checks for null as well as empty, since the widget validation alone does not cover a null
    // default.
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “Id” is required.");
    }
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestParams getRequestParams() {
    var b = new HttpRequestParams.Builder();

    b.setMethod("GET");
    b.setPath("/api/template-universal-content/{id}");

    // Fills the {id} placeholder in the path set above.
    b.addParam(new Param(ParamType.PATH, "id", id));

    // Adds one query parameter per entry, all with the same name. Two entries "id" and "name" give
    // two parameters, and duplicate entries are sent as they are.
    if (fieldsTemplateUniversalContentEnabled) {
      Arrays.stream(fieldsTemplateUniversalContent)
          .forEach(
              value ->
                  b.addParam(
                      new Param(
                          ParamType.QUERY, "fields[template-universal-content]", value.text)));
    }

    b.addParam(new Param(ParamType.HEADER, "revision", revision));

    // A GET request here carries no body.
    b.setBodyType(BodyType.NONE);

    // Declares the expected response as JSON:API media type.
    b.setResponseType("application/vnd.api+json");

    // Passes the full mapper list and the stored identifier so the builder selects the output
    // mapping.
    b.pickResponseMapper(MAPPERS, resultFormat);

    return b.build();
  }
}
