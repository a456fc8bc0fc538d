/*
 * Holds the dialog settings for the event-metric node and turns them into one GET request. The
 * framework fills the annotated fields from the dialog or from saved settings. validate rejects
 * missing required values, and getRequestParams maps the fields onto path, query and header
 * parameters. The static MAPPERS list is shared by the Result Format choices, that field's default
 * and the mapper chosen at request time, so all three see the same sorted order. The
 * Fields[metric] list has its own persistor, which stores it as a flat string array.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricforevent;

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

final class GetMetricForEventNodeParameters implements HttpRequestNodeParameters {
  /**
   * Required, yet it starts as null, so a freshly added node fails validate until an ID is
   * entered. validate repeats the non-empty check so that empty saved settings are rejected too.
   */
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Id", description = """
              ID of the event
              """)
  String id = null;

  /**
   * Controls two things: whether the Fields[metric] list is shown, through FieldsMetricEnabledRef,
   * and whether getRequestParams sends that list. The list's values are saved either way.
   */
  @ValueReference(FieldsMetricEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  @Widget(title = "Set Fields[metric]", description = """
          Enable to set the optional field <b>Fields[metric]</b>""")
  boolean fieldsMetricEnabled = false;

  /**
   * Marker type that links this checkbox's value to the SHOW effect on the list below.
   */
  private static final class FieldsMetricEnabledRef implements BooleanReference {}

  /**
   * Starts with one element holding the first allowed value, "created". The persistor supplies the
   * same one-element default when its key is missing from settings.
   */
  @Migrate(loadDefaultIfAbsent = true)
  @Widget(title = "Fields[metric]", description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
          """)
  @Effect(predicate = FieldsMetricEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_MetricPersistor.class)
  Fields_Metric[] fieldsMetric = { new Fields_Metric(Fields_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

  /**
   * Fixed choices for every list element. Index 0 is also the default element value, so reordering
   * this array changes the default.
   */
  private static final String[] FIELDS_METRIC_VALUES = {
  	"created",
  	"id",
  	"integration",
  	"name",
  	"updated",
  };

  /**
   * One row of the array widget, wrapping a single chosen value.
   */
  static final class Fields_Metric implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(value = Fields_MetricChoicesProvider.class)
    String text;

    /**
     * Offers the same five values to every row, whatever the node input is.
     */
    private static final class Fields_MetricChoicesProvider implements StringChoicesProvider {
      public List<String> choices(final NodeParametersInput context) {
        return Arrays.asList(FIELDS_METRIC_VALUES);
      }
    }

    /**
     * No-argument form that leaves text null until a value is picked.
     */
    Fields_Metric() {}

    Fields_Metric(final String text) {
      this.text = text;
    }
  }

  /**
   * Stores the whole list as a plain string array under one key instead of as nested per-element
   * settings.
   */
  private static final class Fields_MetricPersistor implements NodeParametersPersistor<Fields_Metric[]> {
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_METRIC_VALUES[0];

    static final String CONFIG_KEY = "fieldsMetric";

    @Override
    public Fields_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // When the key is absent, this loads the default ["created"]. A stored empty array loads as
      // an empty list, which then adds no fields[metric] parameter even if the checkbox is ticked.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                   .map(Fields_Metric::new).toArray(Fields_Metric[]::new);
    }

    @Override
    public void save(final Fields_Metric[] obj, final NodeSettingsWO settings) {
      // Writes only each element's text, in list order, so load rebuilds an equal list.
      final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    /**
     * Reports the single settings key this persistor owns.
     */
    public String[][] getConfigPaths() {
      return new String[][] { { CONFIG_KEY } };
    }
  }

  /**
   * Sent as the revision header. validate only checks that it is non-empty, not that it follows
   * the format given in the description.
   */
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  @Widget(title = "Revision", description = """
          API endpoint revision (format: YYYY-MM-DD[.suffix])
          """)
  String revision = "2026-07-15";

  /**
   * Its default is the identifier of whichever mapper sorts first in MAPPERS. That need not be the
   * structured-table mapper if an extension mapper has a lower priority.
   */
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @Widget(title = "Result Format", description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Type:</b> </li>
          	<li><b>Id:</b> The Metric ID</li>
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
  @ChoicesProvider(value = GetMetricForEventNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Feeds the same MAPPERS list to the dropdown, so the offered identifiers match those
   * pickResponseMapper searches.
   */
  private static final class GetMetricForEventNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Filled once by the static block below; instances only read it.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
  	// The shift spec moves data.type, id, attributes, relationships and links into row 0 at
  	// indices 0 to 4, and the columns are added in that same order. For example, a response whose
  	// data.id is "abc" puts "abc" at row 0 index 1, under the Id column.
  	MAPPERS.add(new TransformToTableMapper.Builder()
  			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
  			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
  			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
  			.build());

  	// Second built-in option, which returns the raw response body.
  	MAPPERS.add(new SimpleResponseMapper.Builder()
          .withBody()
          .build());

    // Extension mappers registered for this operation id join the list before sorting, so they can
    // land anywhere in the final order.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_metric_for_event"));
    // Sorts in ascending priority. List.sort is stable, so equal priorities keep their insertion
    // order, with the built-ins first.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Checks run in this order and stop at the first missing value. fieldsMetric is not checked
    // here.
    if (id == null || id.isEmpty())
      throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
    if (revision == null || revision.isEmpty())
      throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
    if (resultFormat == null || resultFormat.isEmpty())
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/events/{id}/metric");
    // Named id to fill the {id} placeholder in the path above.
    builder.addParam(new Param(ParamType.PATH, "id", this.id));
    if (fieldsMetricEnabled) {
      // Adds one query parameter per element, all under the same name, so ["created","name"] gives
      // two fields[metric] entries in list order.
      Arrays.stream(fieldsMetric).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[metric]", value.text)));
    }
    builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
    // A GET with no request body; the expected response media type is the JSON:API one.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/vnd.api+json");
    // Selects by identifier from the same sorted list the dropdown shows.
    builder.pickResponseMapper(MAPPERS, this.resultFormat);

    return builder.build();
  }
}
