/*
 * Holds the dialog settings for the mapped-metric update node and turns them into an HTTP request
 * description. Field annotations drive the dialog: fixed choice lists for the ID and for the field
 * names, a toggle that shows the field list, and text inputs for the revision and the JSON body.
 * One static list of response mappers, sorted by priority, feeds both the Result Format choices
 * and the mapper chosen at request time. validate checks the required values, and getRequestParams
 * builds the method, path, parameters and body from the same fields.
 */
package com.bratavan.nodes.klaviyo.operation.updatemappedmetric;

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
final class UpdateMappedMetricNodeParameters implements HttpRequestNodeParameters {

   /**
    * Defaults to the first ID choice; loadDefaultIfAbsent lets settings saved without this key
    * load that default instead of failing, and the value is sent as the path parameter named id.
    */
   @Widget(title = "Id", description = """
          The type of mapping.
          """)
   @Migrate(loadDefaultIfAbsent = true)
   @ChoicesProvider(IdChoicesProvider.class)
   String id = ID_VALUES[0];

   /**
    * Ignores the context and returns the same seven values every time.
    */
   private static final class IdChoicesProvider implements StringChoicesProvider {

      @Override
      public List<String> choices(final NodeParametersInput context) {
         return Arrays.asList(ID_VALUES);
      }
   }

   /**
    * The id default reads this array although it is declared further down; this works because
    * static fields are set before any instance field initializer runs.
    */
   private static final String[] ID_VALUES = new String[] { "added_to_cart", "cancelled_sales", "ordered_product", "refunded_sales", "revenue", "started_checkout", "viewed_product" };

   /**
    * When false, the field list is hidden and getRequestParams adds no fields query parameters,
    * but the stored list is still saved.
    */
   @Widget(title = "Set Fields[mapped Metric]", description = """
         Enable to set the optional field <b>Fields[mapped Metric]</b>""")
   @ValueReference(FieldsMappedMetricEnabledRef.class)
   @Migrate(loadDefaultIfAbsent = true)
   boolean fieldsMappedMetricEnabled = false;

   private static final class FieldsMappedMetricEnabledRef implements BooleanReference {
   }
   
   /**
    * Starts with one element holding the first field choice; each element becomes its own query
    * parameter.
    */
   @Widget(title = "Fields[mapped Metric]", description = """
         For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
         """)
   @Migrate(loadDefaultIfAbsent = true)
   @Effect(predicate = FieldsMappedMetricEnabledRef.class, type = Effect.EffectType.SHOW)
   @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
   @Persistor(value = Fields_Mapped_MetricPersistor.class)
   Fields_Mapped_Metric[] fieldsMappedMetric = new Fields_Mapped_Metric[] { new Fields_Mapped_Metric(Fields_Mapped_MetricPersistor.DEFAULT_ELEMENT_VALUE) };

   /**
    * Stores the array as one flat string array under a single key, not as nested per-element
    * settings.
    */
   private static final class Fields_Mapped_MetricPersistor implements NodeParametersPersistor<Fields_Mapped_Metric[]> {
      static final String DEFAULT_ELEMENT_VALUE = FIELDS_MAPPED_METRIC_VALUES[0];
      static final String CONFIG_KEY = "fieldsMappedMetric";

      @Override
      public Fields_Mapped_Metric[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
         // A missing key loads the one-element default, while a stored empty array loads as zero
         // elements.
         final String[] values = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });
         return Arrays.stream(values).map(Fields_Mapped_Metric::new).toArray(Fields_Mapped_Metric[]::new);
      }

      @Override
      public void save(final Fields_Mapped_Metric[] obj, final NodeSettingsWO settings) {
         // Only each element's text is written, so the wrapper objects are rebuilt from plain
         // strings on load.
         final String[] strings = Arrays.stream(obj).map(m -> m.text).toArray(String[]::new);
         settings.addStringArray(CONFIG_KEY, strings);
      }

      @Override
      public String[][] getConfigPaths() {
         return new String[][] { { CONFIG_KEY } };
      }
   }

   /**
    * Wraps one string so the array widget can draw each entry as a one-line dropdown; the
    * no-argument constructor leaves text null.
    */
   static final class Fields_Mapped_Metric implements WidgetGroup {

      @Widget(title = "", description = "")
      @ChoicesProvider(value = Fields_Mapped_MetricChoicesProvider.class)
      String text;

      private static final class Fields_Mapped_MetricChoicesProvider implements StringChoicesProvider {
         @Override
         public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(FIELDS_MAPPED_METRIC_VALUES);
         }
      }

      Fields_Mapped_Metric() {}
      Fields_Mapped_Metric(final String text) {
         this.text = text;
      }
   }

   private static final String[] FIELDS_MAPPED_METRIC_VALUES = new String[] { "id", "updated" };

   /**
    * Sent as the revision header; the dialog rejects empty input, and validate checks it again.
    */
   @Widget(title = "Revision", description = """
         API endpoint revision (format: YYYY-MM-DD[.suffix])
         """)
   @Migrate(loadDefaultIfAbsent = true)
   @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
   String revision = "2026-07-15";

   /**
    * Starts as null and is passed unchanged as the JSON request body.
    */
   @Widget(title = "Body", description = """
         Update a mapped metric by ID
         """)
   @Migrate(loadDefaultIfAbsent = true)
   @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
   String body = null;

   /**
    * Defaults to the identifier of the first mapper after sorting, which is the one with the
    * lowest priority value; the migration handles older stored formats.
    */
   @Widget(title = "Result Format", description = """
         <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
         <p><b>Structured Table:</b> Returns a parsed table with data split into rows
         and columns.</p>
         <ul>
         	<li><b>Type:</b> </li>
         	<li><b>Id:</b> The type of mapping.</li>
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
   @ChoicesProvider(value = UpdateMappedMetricNodeParametersResponseMapperChoicesProvider.class)
   String resultFormat = MAPPERS.get(0).identifier();

   private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
   static {
      // The Jolt shift moves data.type, id, attributes, relationships and links into row 0,
      // columns 0 to 4, in the same order as the five columns below. For example, a response whose
      // data.id is "revenue" puts "revenue" in the Id column.
      MAPPERS.add(new TransformToTableMapper.Builder()
         .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
         .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
         .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
         .build());
      // Raw mapper that returns the response body in a single row.
      MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
      // Adds any extension mappers matched to this operation id, which may be none.
      MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_mapped_metric"));
      // Sorting fixes the order of the choices and decides which mapper becomes the resultFormat
      // default.
      MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
   }

   private static final class UpdateMappedMetricNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
      @Override
      public List<ResponseMapper> getResponseMappers() {
         return MAPPERS;
      }
   }

   /**
    * Checks only id, revision and resultFormat for null or empty values, and throws on the first
    * one that fails.
    */
   @Override
   public void validate() throws InvalidSettingsException {
      if (this.id == null || this.id.isEmpty()) {
         throw new InvalidSettingsException("Value for “Id” is required.");
      }
      if (this.revision == null || this.revision.isEmpty()) {
         throw new InvalidSettingsException("Value for “Revision” is required.");
      }
      if (this.resultFormat == null || this.resultFormat.isEmpty()) {
         throw new InvalidSettingsException("Value for “Result Format” is required.");
      }
   }

   @Override
   public HttpRequestParams getRequestParams() {
      final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
      builder.setMethod("PATCH");
      builder.setPath("/api/mapped-metrics/{id}");
      builder.addParam(new Param(ParamType.PATH, "id", this.id));
      // Each selected element adds a separate fields[mapped-metric] query parameter, so ["id",
      // "updated"] gives two parameters with that name; a repeated choice is sent twice.
      if (this.fieldsMappedMetricEnabled) {
         Arrays.stream(this.fieldsMappedMetric).forEach(value -> {
            builder.addParam(new Param(ParamType.QUERY, "fields[mapped-metric]", value.text));
         });
      }
      builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
      builder.setBodyType(BodyType.JSON);
      builder.setJsonBody(this.body);
      // Expects the JSON:API media type for the response.
      builder.setResponseType("application/vnd.api+json");
      // Selects from the shared list the mapper whose identifier matches the stored Result Format.
      builder.pickResponseMapper(MAPPERS, this.resultFormat);
      return builder.build();
   }
}
