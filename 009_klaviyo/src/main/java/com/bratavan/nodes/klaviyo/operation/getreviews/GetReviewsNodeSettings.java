/*
 * Holds the dialog settings for the reviews request and supplies the response mapper and media
 * type that the node model reads. Each optional query option is a pair: a boolean flag whose
 * BooleanReference drives an Effect that shows the value widget only while the flag is checked,
 * and the value field, which the model reads only when the flag is true. Multi-valued options are
 * arrays of one-field widget groups, stored by their own persistors as plain string arrays under
 * fixed config keys, with choices from static value arrays. The result format picks one of two
 * mappers by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getreviews;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetReviewsNodeSettings implements DefaultNodeSettings {

  /**
   * Defaults to false; loadDefaultIfAbsent lets settings saved without this key load with the
   * default instead of failing, as for every field marked this way below.
   */
  @Widget(title = "Set Fields[event]",
      description = "Enable to set the optional field <b>Fields[event]</b>")
  @ValueReference(FieldsEventEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsEventEnabled = false;

  private static final class FieldsEventEnabledRef implements BooleanReference {
  }


  @Widget(title = "Fields[event]",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsEventEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget
  @Persistor(Fields_EventPersistor.class)
  Fields_Event[] fieldsEvent = new Fields_Event[]{new Fields_Event(FIELDS_EVENT_VALUES[0])};

  /**
   * Converts between the widget group array and a flat string array, so the saved settings hold
   * only each entry's text under "fieldsEvent".
   */
  private static final class Fields_EventPersistor
      implements NodeSettingsPersistor<Fields_Event[]> {
    static String CONFIG_KEY = "fieldsEvent";

    @Override
    public Fields_Event[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // Rebuilds one element per stored string, keeping their order; an empty stored array gives
      // an empty array, which the model turns into no fields[event] parameter.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(s -> new Fields_Event(s))
          .toArray(i -> new Fields_Event[i]);
    }

    @Override
    public void save(final Fields_Event[] obj, final NodeSettingsWO settings) {
      // Writes each entry's text in array order, including entries whose text is null.
      final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      // Declares the single config key this persistor owns, so the framework knows where the
      // field's value is stored.
      return new String[][]{{CONFIG_KEY}};
    }
  }

  /**
   * Offered by Fields_EventChoicesProvider in this order; the first element is also the default
   * entry.
   */
  private static final String[] FIELDS_EVENT_VALUES =
      new String[]{"timestamp", "event_properties", "datetime", "uuid"};

  private static final class Fields_EventChoicesProvider implements StringChoicesProvider {
    @Override
    public List<String> choices(final DefaultNodeSettingsContext context) {
      return Arrays.asList(FIELDS_EVENT_VALUES);
    }
  }

  /**
   * One element of the fields[event] array; the choices annotation limits its text widget to
   * FIELDS_EVENT_VALUES.
   */
  static final class Fields_Event implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_EventChoicesProvider.class)
    String text;

    Fields_Event() {
    }

    Fields_Event(final String text) {
      this.text = text;
    }
  }

  @Widget(title = "Set Fields[review]",
      description = "Enable to set the optional field <b>Fields[review]</b>")
  @ValueReference(FieldsReviewEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean fieldsReviewEnabled = false;

  private static final class FieldsReviewEnabledRef implements BooleanReference {
  }


  @Widget(title = "Fields[review]",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FieldsReviewEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget
  @Persistor(Fields_ReviewPersistor.class)
  Fields_Review[] fieldsReview = new Fields_Review[]{new Fields_Review(FIELDS_REVIEW_VALUES[0])};

  private static final class Fields_ReviewPersistor
      implements NodeSettingsPersistor<Fields_Review[]> {
    static String CONFIG_KEY = "fieldsReview";

    @Override
    public Fields_Review[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(s -> new Fields_Review(s))
          .toArray(i -> new Fields_Review[i]);
    }

    @Override
    public void save(final Fields_Review[] obj, final NodeSettingsWO settings) {
      final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  /**
   * Names offered for fields[review]; the default entry is email, the first one.
   */
  private static final String[] FIELDS_REVIEW_VALUES = new String[]{"email", "status",
      "status.value", "status.rejection_reason", "status.rejection_reason.reason",
      "status.rejection_reason.status_explanation", "verified", "review_type", "created", "updated",
      "images", "product", "product.url", "product.name", "product.image_url",
      "product.external_id", "rating", "author", "content", "title", "smart_quote", "public_reply",
      "public_reply.content", "public_reply.author", "public_reply.updated"};

  private static final class Fields_ReviewChoicesProvider implements StringChoicesProvider {
    @Override
    public List<String> choices(final DefaultNodeSettingsContext context) {
      return Arrays.asList(FIELDS_REVIEW_VALUES);
    }
  }

  static final class Fields_Review implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(Fields_ReviewChoicesProvider.class)
    String text;

    Fields_Review() {
    }

    Fields_Review(final String text) {
      this.text = text;
    }
  }

  @Widget(title = "Set Filter",
      description = "Enable to set the optional field <b>Filter</b>")
  @ValueReference(FilterEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean filterEnabled = false;

  private static final class FilterEnabledRef implements BooleanReference {
  }


  @Widget(title = "Filter",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>"
          + "Allowed field(s)/operator(s):<br/><tt>created</tt>: <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>rating</tt>: <tt>any</tt>, <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>less-or-equal</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>item.id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>content</tt>: <tt>contains</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>review_type</tt>: <tt>equals</tt><br/><tt>verified</tt>: <tt>equals</tt>\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
  String filter;

  @Widget(title = "Set Include",
      description = "Enable to set the optional field <b>Include</b>")
  @ValueReference(IncludeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean includeEnabled = false;

  private static final class IncludeEnabledRef implements BooleanReference {
  }


  @Widget(title = "Include",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget
  @Persistor(IncludePersistor.class)
  Include[] include = new Include[]{new Include(INCLUDE_VALUES[0])};

  private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
    static String CONFIG_KEY = "include";

    @Override
    public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(s -> new Include(s))
          .toArray(i -> new Include[i]);
    }

    @Override
    public void save(final Include[] obj, final NodeSettingsWO settings) {
      final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    @Override
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  private static final String[] INCLUDE_VALUES = new String[]{"events"};

  private static final class IncludeChoicesProvider implements StringChoicesProvider {
    @Override
    public List<String> choices(final DefaultNodeSettingsContext context) {
      return Arrays.asList(INCLUDE_VALUES);
    }
  }

  static final class Include implements WidgetGroup {
    @Widget(title = "", description = "")
    @ChoicesProvider(IncludeChoicesProvider.class)
    String text;

    Include() {
    }

    Include(final String text) {
      this.text = text;
    }
  }

  @Widget(title = "Set Page[cursor]",
      description = "Enable to set the optional field <b>Page[cursor]</b>")
  @ValueReference(PageCursorEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean pageCursorEnabled = false;

  private static final class PageCursorEnabledRef implements BooleanReference {
  }


  @Widget(title = "Page[cursor]",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
  String pageCursor;

  @Widget(title = "Set Page[size]",
      description = "Enable to set the optional field <b>Page[size]</b>")
  @ValueReference(PageSizeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean pageSizeEnabled = false;

  private static final class PageSizeEnabledRef implements BooleanReference {
  }


  @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
  @NumberInputWidget(minValidation = Page_SizeMinValidation.class,
      maxValidation = Page_SizeMaxValidation.class)
  int pageSize = 20;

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

  @Widget(title = "Set Sort",
      description = "Enable to set the optional field <b>Sort</b>")
  @ValueReference(SortEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean sortEnabled = false;

  private static final class SortEnabledRef implements BooleanReference {
  }


  @Widget(title = "Sort",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(SortChoicesProvider.class)
  String sort = SORT_VALUES[0];

  private static final String[] SORT_VALUES =
      new String[]{"created", "-created", "rating", "-rating", "updated", "-updated"};

  private static final class SortChoicesProvider implements StringChoicesProvider {
    @Override
    public List<String> choices(final DefaultNodeSettingsContext context) {
      return Arrays.asList(SORT_VALUES);
    }
  }

  @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2025-07-15";


  @Widget(title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          \t<li><b>Type:</b> </li>
          \t<li><b>Id:</b> The ID of the review</li>
          \t<li><b>Attributes:</b> </li>
          \t<li><b>Links:</b> </li>
          \t<li><b>Relationships:</b> </li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          \t<li><b>body:</b> Response body</li>
          \t<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(ResponseMapperMigration.class)
  @ChoicesProvider(ResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * The Jolt shift sends each element of the response's data array to its own row, putting type,
   * id, attributes, links and relationships into cells 0 to 4. That order matches the five body
   * columns added below. The second mapper keeps the raw body instead.
   */
  private static final ResponseMapper[] MAPPERS =
      new ResponseMapper[]{new TransformToTableMapper.Builder()
          .useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
          .addBodyColumn(
              new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
          .build(), new SimpleResponseMapper.Builder().withBody().build()};

  /**
   * Lists every mapper by identifier and label, so the dialog offers exactly the entries of
   * MAPPERS.
   */
  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
    @Override
    public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
        throws StateComputationFailureException {
      return Arrays.stream(MAPPERS)
          .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
    }
  }

  /**
   * When saved settings have no resultFormat string, the matcher fires and the field loads as
   * "raw_response" rather than the field's default.
   */
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
      return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
          .withMatcher(config -> config.getString("resultFormat", null) == null).build());
    }
  }

  /**
   * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
   * raises NoSuchElementException, which then surfaces from configure or execute.
   */
  ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
        .orElseThrow();
  }

  /**
   * Called from configure; both checks reject null as well as empty strings and name the widget's
   * title in the message.
   */
  void validateSettings() throws InvalidSettingsException {
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * A fixed JSON:API media type, sent as the accept header and passed to the mapper for both the
   * spec and the table.
   */
  String getResponseType() {
    return "application/vnd.api+json";
  }

}
