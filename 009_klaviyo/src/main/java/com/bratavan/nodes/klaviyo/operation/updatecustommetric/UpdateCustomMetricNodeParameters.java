/*
 * Holds the settings of the update-custom-metric node and turns them into one PATCH request. The
 * dialog fields carry the metric id, an optional list of sparse-fieldset names, the revision
 * header, a JSON body and the result format. validate rejects an empty id, revision or result
 * format. getRequestParams maps the fields onto the path, query, header and body of the request.
 * One static list of response mappers, sorted by priority, supplies the Result Format choices and
 * is also the list the request picks its mapper from.
 */
package com.bratavan.nodes.klaviyo.operation.updatecustommetric;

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
final class UpdateCustomMetricNodeParameters implements HttpRequestNodeParameters {

/**
 * The id starts as null, so a new node fails validate until a non-empty id is entered. The value
 * fills the {id} placeholder in the request path.
 */
@Widget( //
    title = "Id", //
    description = "The ID of the custom metric\n")
@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
@Migrate(loadDefaultIfAbsent = true)
    String id = null;

/**
 * This checkbox controls whether the fieldset array is shown, through the reference below. It also
 * controls whether getRequestParams sends any fields[custom-metric] query parameters.
 */
@Widget( //
    title = "Set Fields[custom Metric]", //
    description = "Enable to set the optional field <b>Fields[custom Metric]</b>")
@Migrate(loadDefaultIfAbsent = true)
@ValueReference(FieldsCustomMetricEnabledRef.class)
    boolean fieldsCustomMetricEnabled = false;

/**
 * Marker type that links the checkbox value to the SHOW effect on the array widget, so it needs no
 * body.
 */
private static final class FieldsCustomMetricEnabledRef implements BooleanReference {}

/**
 * One array row that holds a single field name chosen from FIELDS_CUSTOM_METRIC_VALUES.
 */
static final class Fields_Custom_Metric implements WidgetGroup {

    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_Custom_MetricChoicesProvider.class)
    String text;

    private static final class Fields_Custom_MetricChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList returns a fixed-size view over the shared constant array.
            return Arrays.asList(FIELDS_CUSTOM_METRIC_VALUES);
        }
    }

    Fields_Custom_Metric() {}

    Fields_Custom_Metric(final String text) {
        this.text = text;
    }
}

/**
 * The array defaults to one row holding the first allowed value. Enabling the checkbox without
 * edits therefore sends fields[custom-metric]=created.
 */
@Widget( //
    title = "Fields[custom Metric]", //
    description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
@Effect(predicate = FieldsCustomMetricEnabledRef.class, type = Effect.EffectType.SHOW)
@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
@Migrate(loadDefaultIfAbsent = true)
@Persistor(Fields_Custom_MetricPersistor.class)
    Fields_Custom_Metric[] fieldsCustomMetric = new Fields_Custom_Metric[] { //
        new Fields_Custom_Metric(Fields_Custom_MetricPersistor.DEFAULT_ELEMENT_VALUE) //
    };

    /**
     * Order matters here, because index 0 supplies the default row value both for a new node and
     * when stored settings lack the key.
     */
    private static final String[] FIELDS_CUSTOM_METRIC_VALUES = { "created", "definition", //
        "definition.aggregation_method", "definition.metric_groups", //
        "id", "name", "updated" //
    };

    /**
     * Stores the rows as one flat string array under a single key instead of nested row settings.
     * load and save must use the same key.
     */
    private static final class Fields_Custom_MetricPersistor implements NodeParametersPersistor<Fields_Custom_Metric[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CUSTOM_METRIC_VALUES[0];

        static final String CONFIG_KEY = "fieldsCustomMetric";

        @Override
        public Fields_Custom_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            // When the key is absent, this loads one row with the default value instead of
            // failing, which matches the field's initial state.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                .map(Fields_Custom_Metric::new).toArray(Fields_Custom_Metric[]::new);
        }

        @Override
        public void save(final Fields_Custom_Metric[] obj, final NodeSettingsWO settings) {

            // Saves each row's text in row order, which load restores one to one.
            settings.addStringArray(CONFIG_KEY, Arrays.stream(obj)
                    .map(s -> s.text).toArray(String[]::new));
        }

        @Override
        public String[][] getConfigPaths() {

            // Lists the one settings path this persistor writes, which matches the CONFIG_KEY used
            // in load and save.
            return new String[][] { { CONFIG_KEY } };
        }
    }

  /**
   * Sent as the revision request header; validate rejects an empty value.
   */
  @Widget(//
      title = "Revision",//
      description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n"
  )
@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
@Migrate(loadDefaultIfAbsent = true)
  String revision = "2026-07-15";

  /**
   * Passed unchanged as the JSON request body. This class neither parses nor checks the text.
   */
  @Widget(//
      title = "Body",//
      description = "Update a custom metric by ID.\n"
  )
@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
@Migrate(loadDefaultIfAbsent = true)
  String body = null;

/**
 * Defaults to the identifier of whichever mapper sorts first by priority. The static block has
 * already filled and sorted MAPPERS before any instance exists.
 */
@Widget( //
    title = "Result Format", //
    description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> The ID of the custom metric</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Relationships:</b> </li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
@ChoicesProvider(UpdateCustomMetricNodeParameters.UpdateCustomMetricNodeParametersResponseMapperChoicesProvider.class)
@Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

/**
 * This mutable list is shared by the choices provider and by getRequestParams, so both see the
 * same mappers in the same order.
 */
private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
static {
    // The Jolt shift moves data.type, id, attributes, relationships and links into columns 0 to 4
    // of row 0. These match the five body columns added in that order: the first two are string
    // cells and the other three JSON cells.
    MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
            .build());
    // Raw-response mapper that gives one row with the response body and status.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds any extension mappers registered for this operation id; the list may be empty.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_custom_metric"));
    // Sorting is ascending and stable, so ties keep their insertion order. The first entry after
    // sorting becomes the default format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
}

private static final class UpdateCustomMetricNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
        return MAPPERS;
    }
}

@Override
public void validate() throws InvalidSettingsException {
    // Empty strings count as missing, just like null.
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

  @SuppressWarnings("restriction")
  @Override
  public HttpRequestParams getRequestParams() {
      var builder = new HttpRequestParams.Builder();
            builder.setMethod("PATCH");

            builder.setPath("/api/custom-metrics/{id}");
                builder.addParam(new Param(ParamType.PATH, "id", id));

            // Each row becomes its own query parameter under the same name. For example, the rows
            // created and name give two fields[custom-metric] parameters. When the checkbox is
            // off, the rows are still saved but are not sent.
            if (fieldsCustomMetricEnabled) {
                Arrays.stream(fieldsCustomMetric)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[custom-metric]", value.text)));
            }

    // The revision is sent on every request, whatever the other settings are.
    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
            builder.setBodyType(BodyType.JSON);
            builder.setJsonBody(body);
      // Declares the expected response media type as JSON:API.
      builder.setResponseType("application/vnd.api+json");

      // Looks up the stored identifier in the same sorted list that the Result Format choices came
      // from.
      builder.pickResponseMapper(MAPPERS, resultFormat);

      return builder.build();
  }
}
