/*
 * Holds the settings for the list-creation request and converts them into an HTTP request
 * description. Annotations persist most dialog fields, while a custom persistor stores the
 * sparse-fieldset array as plain strings. validate enforces the two required values.
 * getRequestParams assembles a POST to /api/lists with optional fields[list] query parameters, a
 * revision header and the JSON body, then selects a response mapper by the stored resultFormat
 * identifier. A static block fills and sorts the mapper list once, and the default format, the
 * dropdown and the lookup all read it.
 */
package com.bratavan.nodes.klaviyo.operation.createlist;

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

@SuppressWarnings("restriction")
final class CreateListNodeParameters implements HttpRequestNodeParameters {

  /**
   * Saves the chosen field names under the key fieldsList as a string array and rebuilds one
   * Fields_List per string on load.
   */
  private static final class Fields_ListPersistor
      implements NodeParametersPersistor<Fields_List[]> {

    /**
     * Evaluates to the first entry of FIELDS_LIST_VALUES, "created", taken from the outer class's
     * array.
     */
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];
    static final String CONFIG_KEY = "fieldsList";

    @Override
    public Fields_List[] load(NodeSettingsRO settings) throws InvalidSettingsException {
      // If the key is missing, the fallback is a one-element array with the default, so such
      // settings load as one "created" row instead of an empty array.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))//
          .map(Fields_List::new)//
          .toArray(Fields_List[]::new);
    }

    @Override
    public void save(Fields_List[] obj, NodeSettingsWO settings) {
      // Writes just the text of each row, keeping array order.
      final var stringArray =
          Arrays.stream(obj).map(o -> o.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    /**
     * Names the single settings key this persistor owns.
     */
    public String[][] getConfigPaths() {
      return new String[][] {{CONFIG_KEY}};
    }
  }

  /**
   * A single row of the fields[list] array; its text is chosen from FIELDS_LIST_VALUES.
   */
  static final class Fields_List implements WidgetGroup {

    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_ListChoicesProvider.class)
    String text;

    private static final class Fields_ListChoicesProvider implements StringChoicesProvider {
      public List<String> choices(NodeParametersInput context) {
        return Arrays.asList(FIELDS_LIST_VALUES);
      }
    }

    /**
     * Leaves text null; the default row and the rows rebuilt in load go through the other
     * constructor.
     */
    Fields_List() {}

    Fields_List(String text) {
      this.text = text;
    }
  }

  /**
   * Marker that ties the enable checkbox to the SHOW effect on fieldsList.
   */
  @SuppressWarnings("unused")
  private static final class FieldsListEnabledRef implements BooleanReference {
  }

  /**
   * Decides both whether the array is visible and whether any fields[list] parameter is sent;
   * switching it off does not clear the rows.
   */
  @Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
  @ValueReference(FieldsListEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsListEnabled = false;

  /**
   * Starts as one "created" row. Duplicates are kept, and every row turns into its own query
   * parameter.
   */
  @Widget(title = "Fields[list]", description = """
      For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_ListPersistor.class)
  Fields_List[] fieldsList = {new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE)};
  /**
   * Feeds both the dropdown choices and the default row, so changing the first entry changes the
   * default.
   */
  private static final String[] FIELDS_LIST_VALUES =
      new String[] {"created", "id", "name", "opt_in_process", "updated"};

  /**
   * Goes out unchanged as the revision header; validate rejects null or empty values.
   */
  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Null until set. It is handed to the request as JSON text with no parsing here, and validate
   * does not check it.
   */
  @Widget(title = "Body", description = """

      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String body = null;

  /**
   * Starts as the identifier of the first mapper once MAPPERS is sorted by ascending priority.
   * getRequestParams later matches the stored value against the same list.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>
      	<li><b>Attributes:</b> </li>
      	<li><b>Relationships:</b> </li>
      	<li><b>Links:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreateListNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();
  /**
   * Supplies the dropdown with the sorted MAPPERS list that is also passed to pickResponseMapper,
   * so the choices and the lookup use one source.
   */
  @SuppressWarnings("restriction")
  private static final class CreateListNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Shared statically by all instances, the default resultFormat and the dropdown; the static
   * block below fills and sorts it.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The shift spec sends data.type, data.id, data.attributes, data.relationships and data.links
    // to cells 0 to 4 of row 0, in the same order as the five addBodyColumn calls; an extra column
    // needs both a new index and a column in that slot. For a response whose data has type "list"
    // and id "L1", the single row holds Type "list" and Id "L1", with attributes, relationships
    // and links as JSON cells.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        .useJoltMapping("""
            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
        .addBodyColumn(
            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(
            new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
            .createSpec())
        .addBodyColumn(
            new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .build());

    // Raw mapper built with the response body; the description lists its body and status columns.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds any extension mappers registered for the create_list operation id.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_list"));
    // The sort is stable, so equal priorities leave mappers in insertion order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @SuppressWarnings("restriction")
  @Override
  public void validate() throws InvalidSettingsException {
    // Only Revision and Result Format are required here; the field array and body pass through
    // unchecked.
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @SuppressWarnings("restriction")
  @Override
  public HttpRequestParams getRequestParams() {
    // Query entries for fields[list] are added before the revision header.
    final var builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/lists");

    if (fieldsListEnabled) {
      // Each row adds its own fields[list] query parameter, in array order. Rows "id" and "name"
      // produce fields[list]=id and fields[list]=name.
      Arrays.stream(fieldsList)
          .forEach(o -> builder.addParam(
              new Param(ParamType.QUERY, "fields[list]", o.text)));
    }

    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);

    builder.setResponseType("application/vnd.api+json");
    // Passes the whole sorted list and the stored identifier to the builder, which makes the
    // choice.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
