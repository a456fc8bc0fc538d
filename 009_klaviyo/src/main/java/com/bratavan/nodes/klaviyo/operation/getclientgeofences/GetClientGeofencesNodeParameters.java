/*
 * Holds the settings of the client geofences node and turns them into a GET request description.
 * The company id and the revision are always sent, the first as a query parameter and the second
 * as a header. Each optional query or header value is sent only when its paired enable flag is
 * set, and the same flag shows or hides its field in the dialog. The static MAPPERS list is sorted
 * once at class load; it feeds the Result Format choices, and getRequestParams searches it for the
 * mapper whose identifier is stored in resultFormat, so both sides always see the same entries.
 */
package com.bratavan.nodes.klaviyo.operation.getclientgeofences;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetClientGeofencesNodeParameters implements HttpRequestNodeParameters {

  /**
   * Specifies the *company id*.
   */
  @Widget(
      title = "Company Id",
      description = """
          Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String companyId = null;

  /**
   * Determines if the *fields[geofence]* array embed should be enabled or not.
   */
  @Widget(
      title = "Set Fields[geofence]",
      description = "Enable to set the optional field <b>Fields[geofence]</b>")
  @ValueReference(FieldsGeofenceEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsGeofenceEnabled = false;

  /**
   * Marker type linking the enable checkbox to the Effect on fieldsGeofence, so the list appears
   * in the dialog only while the box is ticked.
   */
  private static final class FieldsGeofenceEnabledRef implements BooleanReference {
  }

  /**
   * Specifies the *fields[geofence]* array.
   */
  @Widget(
      title = "Fields[geofence]",
      description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsGeofenceEnabledRef.class, type = EffectType.SHOW)
  @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_GeofencePersistor.class)
  Fields_Geofence[] fieldsGeofence = new Fields_Geofence[]{ //
      new Fields_Geofence(Fields_GeofencePersistor.DEFAULT_ELEMENT_VALUE) //
  };

  /**
   * Allowed sparse-fieldset names. Index 0, "id", is the default element both for a new list and
   * for a list missing from stored settings, and the same array backs every row's dropdown.
   */
  private static final String[] FIELDS_GEOFENCE_VALUES = new String[]{"id", "latitude", "longitude", "radius"};

  /**
   * Wraps one chosen field name so the array widget can show each entry as its own dropdown row.
   */
  static final class Fields_Geofence implements WidgetGroup {

    Fields_Geofence() {
    }

    Fields_Geofence(final String text) {
      // Used by the persistor and by the field default to wrap a stored string.
      this.text = text;
    }

    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_GeofenceChoicesProvider.class)
    String text;

    private static final class Fields_GeofenceChoicesProvider implements StringChoicesProvider {

      @Override
      public List<String> choices(NodeParametersInput context) {
        // Every row offers the same four names. Arrays.asList returns a fixed-size view over the
        // shared array, so callers must not add to it or remove from it.
        return Arrays.asList(FIELDS_GEOFENCE_VALUES);
      }
    }
  }

  /**
   * Stores the rows as one plain string array under a single key instead of as nested groups. For
   * example, rows "id" and "radius" are saved as {"id","radius"}.
   */
  private static final class Fields_GeofencePersistor implements NodeParametersPersistor<Fields_Geofence[]> {

    static final String DEFAULT_ELEMENT_VALUE = FIELDS_GEOFENCE_VALUES[0];
    static final String CONFIG_KEY = "fieldsGeofence";

    @Override
    public Fields_Geofence[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // If the key is absent, the list falls back to one "id" element, matching the field default.
      // A stored empty array loads as an empty list, so no fields[geofence] parameter is sent.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
          .map(Fields_Geofence::new) //
          .toArray(Fields_Geofence[]::new);
    }

    @Override
    public void save(final Fields_Geofence[] obj, final NodeSettingsWO settings) {
      // Only each row's text is written, so a row with no choice is saved as a null entry.
      var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      // Reports the single key that save writes, so the framework can tie it to this field.
      return new String[][]{{CONFIG_KEY}};
    }

  }

  /**
   * Determines if the *page[cursor]* query parameter should be enabled or not.
   */
  @Widget(
      title = "Set Page[cursor]",
      description = "Enable to set the optional field <b>Page[cursor]</b>")
  @ValueReference(PageCursorEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean pageCursorEnabled = false;

  /**
   * Marker type that shows pageCursor only while its enable box is ticked.
   */
  private static final class PageCursorEnabledRef implements BooleanReference {
  }

  /**
   * Specifies the *page[cursor]* query parameter.
   */
  @Widget(
      title = "Page[cursor]",
      description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
  String pageCursor = null;

  /**
   * Determines if the *page[size]* query parameter should be enabled or not.
   */
  @Widget(
      title = "Set Page[size]",
      description = "Enable to set the optional field <b>Page[size]</b>")
  @ValueReference(PageSizeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean pageSizeEnabled = false;

  /**
   * Marker type that shows pageSize only while its enable box is ticked.
   */
  private static final class PageSizeEnabledRef implements BooleanReference {
  }

  /**
   * Specifies the *page[size]* query parameter.
   */
  @Widget(
      title = "Page[size]",
      description = """
          Default: 20. Min: 1. Max: 100.
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
  @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
  int pageSize = 20;

  /**
   * The 1 to 100 range is checked by the number widget. validate() below checks only the three
   * required strings.
   */
  private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
    @Override
    public double getMin() {
      return 1;
    }
  }

  private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
    @Override
    public double getMax() {
      return 100;
    }
  }

  /**
   * Determines if the *X-Klaviyo-API-Filters* header parameter should be enabled or not.
   */
  @Widget(
      title = "Set X Klaviyo API Filters",
      description = "Enable to set the optional field <b>X Klaviyo API Filters</b>")
  @ValueReference(XKlaviyoAPIFiltersEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean xKlaviyoAPIFiltersEnabled = false;

  /**
   * Marker type that shows the filter header field only while its enable box is ticked.
   */
  private static final class XKlaviyoAPIFiltersEnabledRef implements BooleanReference {
  }

  /**
   * Specifies the *X-Klaviyo-API-Filters* header parameter.
   */
  @Widget(
      title = "X Klaviyo API Filters",
      description = """
          	<p>Supported filters:</p>
          <ul>
          <li><tt>lat</tt> (equals) - Latitude coordinate for distance-based sorting</li>
          <li><tt>lng</tt> (equals) - Longitude coordinate for distance-based sorting</li>
          </ul>
          <p>When both lat and lng are provided, geofences are returned sorted by
          distance from the specified coordinates (closest first).</p>
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = XKlaviyoAPIFiltersEnabledRef.class, type = EffectType.SHOW)
  String xKlaviyoAPIFilters = null;

  /**
   * Specifies the *revision*.
   */
  @Widget(
      title = "Revision",
      description = """
          API endpoint revision (format: YYYY-MM-DD[.suffix])
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Determines the *result format*.
   */
  @Widget(
      title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Type:</b> </li>
          	<li><b>Id:</b> Primary key that uniquely identifies this geofence. Generated by the system.</li>
          	<li><b>Attributes:</b> </li>
          	<li><b>Links:</b> </li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(GetClientGeofencesNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Filled and sorted in the static block below. That block runs at class load, before any
   * instance initializer such as resultFormat reads MAPPERS.get(0).
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift turns each element of the response's data array into one row, writing type,
    // id, attributes and links to columns 0 to 3. rows[#2] takes the element's index, so data
    // element 1 becomes row 1. The four body columns must be added in that same index order.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
        .build());
    // Second built-in option. withBody keeps the whole response body instead of parsed columns.
    MAPPERS.add(new SimpleResponseMapper.Builder() //
        .withBody() //
        .build());
    // Adds any extension mappers matched to this operation id, so the list can hold more than two
    // entries.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_client_geofences"));
    // Sorts by ascending priority, so the mapper with the lowest priority value becomes the
    // default resultFormat. List.sort is stable, so equal priorities keep the order in which they
    // were added.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class GetClientGeofencesNodeParametersResponseMapperChoicesProvider
      extends ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      // Returns the same list that getRequestParams searches, so every offered choice has a
      // matching mapper.
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Both null and empty are rejected, but a value made only of spaces passes.
    if (companyId == null || companyId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Company Id” is required.");
    }
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Each optional value is added only when its flag is set. A value left in a disabled field stays
   * in the settings but is never sent.
   */
  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/client/geofences");
    // company_id is added unconditionally; validate() requires it to be non-empty.
    builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));
    if (fieldsGeofenceEnabled) {
      // Each row adds its own fields[geofence] entry under the same name. With rows "id" and
      // "radius", two parameters are added in row order.
      Arrays.stream(fieldsGeofence) //
          .forEach(
              value -> builder.addParam(
                  new Param(ParamType.QUERY, "fields[geofence]", value.text) //
              ) //
          );
    }
    if (pageCursorEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
    }
    if (pageSizeEnabled) {
      // pageSize is passed as an int, not as text, and is added only when its flag is set.
      builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
    }
    if (xKlaviyoAPIFiltersEnabled) {
      // The filter expression goes in a header rather than the query and is sent exactly as typed,
      // with no parsing or checking here.
      builder.addParam(new Param(ParamType.HEADER, "X-Klaviyo-API-Filters", xKlaviyoAPIFilters));
    }
    // Revision is always sent as a header, whatever the optional flags are.
    builder.addParam(new Param(ParamType.HEADER, "revision", revision));
    // A GET carries no body, so no body type is set.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/vnd.api+json");
    // Picks the mapper whose identifier equals resultFormat from the same sorted list that the
    // dialog offered.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
