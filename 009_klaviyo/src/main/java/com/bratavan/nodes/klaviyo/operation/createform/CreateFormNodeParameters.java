/*
 * Holds the settings for the form-creation request and turns them into an HTTP request
 * description. Framework annotations persist the dialog fields, except the sparse-fieldset array,
 * which a custom persistor stores as a plain string array. validate checks the required values.
 * getRequestParams builds a POST to /api/forms with optional fields[form] query parameters, a
 * revision header and the JSON body, then picks a response mapper by the stored resultFormat
 * identifier. The mapper list is filled and sorted once in a static block and shared by the
 * default value, the dropdown and that lookup.
 */
package com.bratavan.nodes.klaviyo.operation.createform;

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
final class CreateFormNodeParameters implements HttpRequestNodeParameters {

  /**
   * Stores the selected field names under the single key fieldsForm as a string array, so on load
   * each row object is rebuilt from its text alone.
   */
  private static final class Fields_FormPersistor
      implements NodeParametersPersistor<Fields_Form[]> {

    /**
     * Resolves to the first allowed value, "ab_test", read from the outer class's array.
     */
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VALUES[0];
    static final String CONFIG_KEY = "fieldsForm";

    @Override
    public Fields_Form[] load(NodeSettingsRO settings) throws InvalidSettingsException {
      // When the key is absent, the fallback is a one-element array holding the default, so
      // settings without this key load as a single "ab_test" row rather than an empty array.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))//
          .map(Fields_Form::new)//
          .toArray(Fields_Form[]::new);
    }

    @Override
    public void save(Fields_Form[] obj, NodeSettingsWO settings) {
      // Only each element's text is written, in array order.
      final var stringArray =
          Arrays.stream(obj).map(o -> o.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    /**
     * Reports the one settings key this persistor reads and writes.
     */
    public String[][] getConfigPaths() {
      return new String[][] {{CONFIG_KEY}};
    }
  }

  /**
   * One row of the fields[form] array, whose single text value is picked from FIELDS_FORM_VALUES.
   */
  static final class Fields_Form implements WidgetGroup {

    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_FormChoicesProvider.class)
    String text;

    private static final class Fields_FormChoicesProvider implements StringChoicesProvider {
      public List<String> choices(NodeParametersInput context) {
        return Arrays.asList(FIELDS_FORM_VALUES);
      }
    }

    /**
     * Leaves text null; the other constructor is used for the default row and for the rows rebuilt
     * in load.
     */
    Fields_Form() {}

    Fields_Form(String text) {
      this.text = text;
    }
  }

  /**
   * Marker that links the enable checkbox to the SHOW effect on the array below.
   */
  @SuppressWarnings("unused")
  private static final class FieldsFormEnabledRef implements BooleanReference {
  }

  /**
   * Controls both whether the array is shown and whether any fields[form] parameter is sent; the
   * stored rows are not cleared when it is off.
   */
  @Widget(title = "Set Fields[form]", description = "Enable to set the optional field <b>Fields[form]</b>")
  @ValueReference(FieldsFormEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsFormEnabled = false;

  /**
   * Defaults to one "ab_test" row. Repeated choices are not removed, and each row becomes its own
   * query parameter.
   */
  @Widget(title = "Fields[form]", description = """
      For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsFormEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_FormPersistor.class)
  Fields_Form[] fieldsForm = {new Fields_Form(Fields_FormPersistor.DEFAULT_ELEMENT_VALUE)};
  /**
   * One list backs both the dropdown choices and the default row, so reordering it changes the
   * default.
   */
  private static final String[] FIELDS_FORM_VALUES = new String[] {"ab_test", "created_at",
      "definition", "definition.versions", "id", "name", "status", "updated_at"};

  /**
   * Sent unchanged as the revision header; validate rejects null or empty values.
   */
  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Null by default. It is passed to the request as JSON text, is not parsed here, and is not
   * checked by validate.
   */
  @Widget(title = "Body", description = """
      Creates a Form from parameters
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String body = null;

  /**
   * Defaults to the identifier of the first mapper after the priority sort, which is the one with
   * the smallest priority value. getRequestParams looks up the stored identifier in MAPPERS.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
      and columns.</p>
      <ul>
      	<li><b>Type:</b> </li>
      	<li><b>Id:</b> The ID of the form</li>
      	<li><b>Attributes:</b> </li>
      	<li><b>Links:</b> </li>
      </ul>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreateFormNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();
  /**
   * Gives the dropdown the same sorted MAPPERS list that pickResponseMapper receives, so the
   * offered identifiers come from the list the lookup uses.
   */
  @SuppressWarnings("restriction")
  private static final class CreateFormNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Static, so every instance, the default resultFormat and the dropdown share one list, filled
   * and sorted in the static block below.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The shift spec moves data.type, data.id, data.attributes and data.links into cells 0 to 3 of
    // row 0, matching the order of the four addBodyColumn calls; a new column needs both a new
    // index here and a column at that position. For example, a response whose data has type "form"
    // and id "abc" yields one row with Type "form" and Id "abc", with attributes and links as JSON
    // cells.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        .useJoltMapping("""
            [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""")
        .addBodyColumn(
            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(
            new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(
            new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        .build());

    // Raw mapper built with the response body; the node description lists body and status columns
    // for it.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends whatever extension mappers are registered for the create_form operation id.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_form"));
    // List.sort is stable, so mappers with equal priority keep the order they were added in.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @SuppressWarnings("restriction")
  @Override
  public void validate() throws InvalidSettingsException {
    // Revision and Result Format must be non-empty; fieldsForm and body are not checked here.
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
    // Parameters are added in a fixed order: the fields[form] query entries first, then the
    // revision header.
    final var builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/forms");

    if (fieldsFormEnabled) {
      // Each row becomes a separate fields[form] query parameter, in array order. Rows "id" and
      // "name" give fields[form]=id and fields[form]=name.
      Arrays.stream(fieldsForm)
          .forEach(o -> builder.addParam(
              new Param(ParamType.QUERY, "fields[form]", o.text)));
    }

    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);

    builder.setResponseType("application/vnd.api+json");
    // Hands the builder the full sorted list and the stored identifier, and the builder chooses
    // the mapper from them.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
