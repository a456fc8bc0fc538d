/*
 * Holds the settings of a node that fetches the profile linked to one event, and turns them into
 * an HTTP request description. The framework persists the annotated fields and shows them in the
 * dialog. validate rejects missing required values, and getRequestParams then maps the id into the
 * path, each of the two optional field lists into repeated query parameters, and the revision into
 * a header. The static MAPPERS list is filled and sorted once at class load; it supplies the
 * Result Format choices and is searched again when the request picks its mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforevent;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Both overridden methods come from HttpRequestNodeParameters; the field initializers below are
 * the values a newly created node starts with.
 */
final class GetProfileForEventNodeParameters implements HttpRequestNodeParameters {
  /**
   * Stores the Fields[profile] elements as a plain string array under one settings key rather than
   * as nested objects.
   */
  private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {
    /**
     * Evaluated when this nested class initializes, by which time the outer static array exists,
     * giving "created", the first listed value; the field default below also uses it.
     */
    static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

    static final String CONFIG_KEY = "fieldsProfile";

    @Override
    public Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
      // A missing key loads as a one-element array of the default, so settings without
      // fieldsProfile come back as [created]; a stored empty array stays empty.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
          .map(Fields_Profile::new) //
          .toArray(Fields_Profile[]::new);
    }

    @Override
    public void save(Fields_Profile[] obj, NodeSettingsWO settings) {
      // Only each element's text is kept, in array order, so load rebuilds the same elements in
      // the same order.
      var stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][] {{CONFIG_KEY}};
    }
  }

  /**
   * Wraps one selected field name so the array widget can show each entry as its own dropdown.
   */
  static final class Fields_Profile implements WidgetGroup {
    /**
     * Offers every entry of FIELDS_PROFILE_VALUES as a choice, in the order declared.
     */
    private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(NodeParametersInput context) {
        return Arrays.asList(FIELDS_PROFILE_VALUES);
      }
    }

    /**
     * Left untitled; the title and description on the array field label the whole list.
     */
    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_ProfileChoicesProvider.class)
    String text;

    Fields_Profile() {
    }

    /**
     * Used by the persistor's load and by the field default to build an element from a stored
     * string.
     */
    Fields_Profile(String text) {
      this.text = text;
    }
  }

  /**
   * Same scheme as Fields_ProfilePersistor, under its own key, for the Additional Fields[profile]
   * list.
   */
  private static final class Additional_Fields_ProfilePersistor
      implements NodeParametersPersistor<Additional_Fields_Profile[]> {
    /**
     * Resolves to "subscriptions", the first of ADDITIONAL_FIELDS_PROFILE_VALUES.
     */
    static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];

    static final String CONFIG_KEY = "additionalFieldsProfile";

    @Override
    public Additional_Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
      // An absent key yields a single-element array holding "subscriptions".
      return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
          .map(Additional_Fields_Profile::new) //
          .toArray(Additional_Fields_Profile[]::new);
    }

    @Override
    public void save(Additional_Fields_Profile[] obj, NodeSettingsWO settings) {
      var stringArray = Arrays.stream(obj) //
          .map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][] {{CONFIG_KEY}};
    }
  }

  /**
   * One entry of the additional fields list; its dropdown offers only the two values in
   * ADDITIONAL_FIELDS_PROFILE_VALUES.
   */
  static final class Additional_Fields_Profile implements WidgetGroup {
    private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
      @Override
      public List<String> choices(NodeParametersInput context) {
        return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
      }
    }

    @Widget(title = "", description = "")
    @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
    String text;

    Additional_Fields_Profile() {
    }

    Additional_Fields_Profile(String text) {
      this.text = text;
    }
  }

  /**
   * Required. It starts as null, so a new node fails validate until an event ID is entered, and
   * the widget flags an empty entry in the dialog.
   */
  @Widget(title = "Id", description = """
    ID of the event
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  String id = null;

  /**
   * Both reveals the Additional Fields[profile] list in the dialog and decides in getRequestParams
   * whether its values are sent.
   */
  @Widget(title = "Set Additional Fields[profile]", description = """
    Enable to set the optional field <b>Additional Fields[profile]</b>""")
  @ValueReference(AdditionalFieldsProfileEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean additionalFieldsProfileEnabled = false;

  /**
   * Marker type that links this toggle to the SHOW effect on the list below.
   */
  private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {}

  /**
   * Persisted even while hidden; with the toggle off, the stored entries are kept but not sent.
   */
  @Widget(title = "Additional Fields[profile]", description = """
    Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = EffectType.SHOW)
  @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Additional_Fields_ProfilePersistor.class)
  Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[] {
      new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * Static, so it is assigned before any instance default or persistor constant reads it, even
   * though it is declared below them.
   */
  private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = new String[] {"subscriptions",
      "predictive_analytics"};

  /**
   * Same role as additionalFieldsProfileEnabled, but for the Fields[profile] list.
   */
  @Widget(title = "Set Fields[profile]", description = """
    Enable to set the optional field <b>Fields[profile]</b>""")
  @ValueReference(FieldsProfileEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsProfileEnabled = false;

  private static final class FieldsProfileEnabledRef implements BooleanReference {}

  /**
   * When the toggle is on, each selected name becomes its own fields[profile] query parameter.
   */
  @Widget(title = "Fields[profile]", description = """
    For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsProfileEnabledRef.class, type = EffectType.SHOW)
  @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(Fields_ProfilePersistor.class)
  Fields_Profile[] fieldsProfile = new Fields_Profile[] {new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

  /**
   * Dot-separated names select nested attributes. The order here is the dropdown order, and the
   * first entry becomes the default element.
   */
  private static final String[] FIELDS_PROFILE_VALUES = new String[] {"created", "email", "external_id", "first_name", "id",
      "image", "last_event_date", "last_name", "locale", "location", "location.address1", "location.address2",
      "location.city", "location.country", "location.ip", "location.latitude", "location.longitude", "location.region",
      "location.timezone", "location.zip", "organization", "phone_number", "predictive_analytics",
      "predictive_analytics.average_days_between_orders", "predictive_analytics.average_order_value",
      "predictive_analytics.churn_probability", "predictive_analytics.expected_date_of_next_order",
      "predictive_analytics.historic_clv", "predictive_analytics.historic_number_of_orders",
      "predictive_analytics.predicted_clv", "predictive_analytics.predicted_number_of_orders",
      "predictive_analytics.ranked_channel_affinity", "predictive_analytics.total_clv", "properties", "subscriptions",
      "subscriptions.email", "subscriptions.email.marketing", "subscriptions.email.marketing.can_receive_email_marketing",
      "subscriptions.email.marketing.consent", "subscriptions.email.marketing.consent_timestamp",
      "subscriptions.email.marketing.custom_method_detail", "subscriptions.email.marketing.double_optin",
      "subscriptions.email.marketing.last_updated", "subscriptions.email.marketing.list_suppressions",
      "subscriptions.email.marketing.method", "subscriptions.email.marketing.method_detail",
      "subscriptions.email.marketing.suppression", "subscriptions.email.open_tracking",
      "subscriptions.email.open_tracking.can_receive", "subscriptions.email.open_tracking.consent",
      "subscriptions.email.open_tracking.consent_timestamp", "subscriptions.email.open_tracking.created_timestamp",
      "subscriptions.email.open_tracking.last_updated", "subscriptions.email.open_tracking.metadata",
      "subscriptions.email.open_tracking.valid_until", "subscriptions.mobile_push",
      "subscriptions.mobile_push.marketing", "subscriptions.mobile_push.marketing.can_receive_push_marketing",
      "subscriptions.mobile_push.marketing.consent", "subscriptions.mobile_push.marketing.consent_timestamp",
      "subscriptions.sms", "subscriptions.sms.marketing", "subscriptions.sms.marketing.can_receive_sms_marketing",
      "subscriptions.sms.marketing.consent", "subscriptions.sms.marketing.consent_timestamp",
      "subscriptions.sms.marketing.last_updated", "subscriptions.sms.marketing.method",
      "subscriptions.sms.marketing.method_detail", "subscriptions.sms.transactional",
      "subscriptions.sms.transactional.can_receive_sms_transactional", "subscriptions.sms.transactional.consent",
      "subscriptions.sms.transactional.consent_timestamp", "subscriptions.sms.transactional.last_updated",
      "subscriptions.sms.transactional.method", "subscriptions.sms.transactional.method_detail", "subscriptions.whatsapp",
      "subscriptions.whatsapp.conversational", "subscriptions.whatsapp.conversational.can_receive",
      "subscriptions.whatsapp.conversational.consent", "subscriptions.whatsapp.conversational.consent_timestamp",
      "subscriptions.whatsapp.conversational.created_timestamp", "subscriptions.whatsapp.conversational.last_updated",
      "subscriptions.whatsapp.conversational.metadata", "subscriptions.whatsapp.conversational.phone_number",
      "subscriptions.whatsapp.conversational.valid_until", "subscriptions.whatsapp.marketing",
      "subscriptions.whatsapp.marketing.can_receive", "subscriptions.whatsapp.marketing.consent",
      "subscriptions.whatsapp.marketing.consent_timestamp", "subscriptions.whatsapp.marketing.created_timestamp",
      "subscriptions.whatsapp.marketing.last_updated", "subscriptions.whatsapp.marketing.metadata",
      "subscriptions.whatsapp.marketing.phone_number", "subscriptions.whatsapp.marketing.valid_until",
      "subscriptions.whatsapp.transactional", "subscriptions.whatsapp.transactional.can_receive",
      "subscriptions.whatsapp.transactional.consent", "subscriptions.whatsapp.transactional.consent_timestamp",
      "subscriptions.whatsapp.transactional.created_timestamp", "subscriptions.whatsapp.transactional.last_updated",
      "subscriptions.whatsapp.transactional.metadata", "subscriptions.whatsapp.transactional.phone_number",
      "subscriptions.whatsapp.transactional.valid_until", "title", "updated"};

  /**
   * Sent as the revision header on every request; validate only checks that it is not empty.
   */
  @Widget(title = "Revision", description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Holds the identifier of one MAPPERS entry. The default is the identifier of the mapper that
   * sorts first by priority; this works because static MAPPERS is complete before any instance
   * initializer runs.
   */
  @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
    and columns.</p>
    <ul>
    \t<li><b>Type:</b> </li>
    \t<li><b>Attributes:</b> </li>
    \t<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
    \t<li><b>Relationships:</b> </li>
    \t<li><b>Links:</b> </li>
    </ul>
    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    <ul>
    \t<li><b>body:</b> Response body</li>
    \t<li><b>status:</b> HTTP status code</li>
    </ul>
    """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(GetProfileForEventNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Shared by every instance, filled once in the static block, and read both for the dialog
   * choices and when the request is built.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The shift spec copies the five members of the response's data object into cells 0 to 4 of
    // row 0, which is the order the body columns are added below. For example, data.type "profile"
    // and data.id "abc" land in the Type and Id cells of the single output row.
    MAPPERS.add(new TransformToTableMapper.Builder() //
        .useJoltMapping("""
          [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","attributes":"rows[0][1]","id":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
    // Raw Response option, which the description above gives as a body and a status column.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends any extension mappers registered under this operation id; the list gains nothing if
    // there are none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_profile_for_event"));
    // Orders by priority; List.sort is stable, so mappers with equal priority keep the order they
    // were added in, and get(0) afterwards is the default format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  /**
   * Hands MAPPERS to the shared choices provider, which builds the Result Format dropdown.
   */
  private static final class GetProfileForEventNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Checks run in order and stop at the first failure, so with both Id and Revision empty only
    // the Id message appears. Whitespace-only values pass because only emptiness is tested.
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
  public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
    var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/events/{id}/profile");
    // The param named id pairs with the {id} placeholder in the path template.
    builder.addParam(
        new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
    if (additionalFieldsProfileEnabled) {
      // Adds one query param per element, all under the same name, so the entries subscriptions
      // and predictive_analytics give two separate additional-fields[profile] params.
      Arrays.stream(additionalFieldsProfile) //
          .forEach(v -> builder.addParam(
              new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "additional-fields[profile]", v.text)));
    }
    if (fieldsProfileEnabled) {
      // Same repetition for fields[profile]; for example, email and phone_number produce two
      // params of that name.
      Arrays.stream(fieldsProfile) //
          .forEach(v -> builder.addParam(
              new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "fields[profile]", v.text)));
    }
    // Added on every call, whatever the toggles say.
    builder.addParam(
        new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision", revision));
    // A GET request here carries no body.
    builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
    builder.setResponseType("application/vnd.api+json");
    // Passes the full list and the stored identifier so the builder selects the mapper that shapes
    // the output table.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
