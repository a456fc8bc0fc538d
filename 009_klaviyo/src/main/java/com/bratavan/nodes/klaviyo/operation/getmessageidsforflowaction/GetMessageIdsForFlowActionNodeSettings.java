/*
 * Holds the settings of a web-UI node dialog for one GET operation: a required id, optional query
 * parameters, a revision header and the choice of how the response becomes a table. Each optional
 * parameter has a boolean toggle whose BooleanReference drives an Effect that shows the matching
 * field only while the toggle is on. The dropdowns are filled from the static arrays SORT_VALUES
 * and MAPPERS. A node model is expected to call validateSettings, read the fields to build the
 * request, and then use getResponseMapper with getResponseType to turn the response into a table.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforflowaction;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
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

class GetMessageIdsForFlowActionNodeSettings implements DefaultNodeSettings {

  /**
   * Offers every entry of SORT_VALUES, in array order, as the choices for the sort dropdown.
   */
  private static final class SortChoicesProvider implements StringChoicesProvider {

    @Override
    public List<String> choices(DefaultNodeSettingsContext context) {
      return Arrays.asList(SORT_VALUES);
    }

  }

  /**
   * Builds one dropdown choice per MAPPERS entry, with the mapper identifier as the stored value
   * and its label as the shown text, so the stored resultFormat always names a mapper that
   * getResponseMapper can find.
   */
  private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

    @Override
    public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
      return Arrays.stream(MAPPERS).map(m -> {
        return new TypedStringChoice(m.identifier(), m.label(), null);
      }).toList();
    }

  }

  /*
   * Path & template parameters
   */

  @Widget(title = "Id",
      description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;

  /*
   * Query parameters
   */

  @Widget(title = "Set Filter",
      description = "Enable to set the optional field <b>Filter</b>")
  @ValueReference(FilterEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean filterEnabled = false;

  /**
   * Marker type linking the filterEnabled toggle to the Effect on filter, so the filter field is
   * shown only while the toggle is true.
   */
  private static final class FilterEnabledRef implements BooleanReference {
  }

  /**
   * Free text that is passed on as entered: neither the dialog nor validateSettings checks its
   * syntax, and it defaults to null.
   */
  @Widget(title = "Filter",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering"
          + "<br/>Allowed field(s)/operator(s):"
          + "<br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt>"
          + "<br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>"
          + "<br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
  String filter = null;

  @Widget(title = "Set Page[cursor]",
      description = "Enable to set the optional field <b>Page[cursor]</b>")
  @ValueReference(PageCursorEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean pageCursorEnabled = false;

  /**
   * Marker type that shows the pageCursor field only while pageCursorEnabled is true.
   */
  private static final class PageCursorEnabledRef implements BooleanReference {
  }

  @Widget(title = "Page[cursor]",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
  String pageCursor = null;

  @Widget(title = "Set Page[size]",
      description = "Enable to set the optional field <b>Page[size]</b>")
  @ValueReference(PageSizeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean pageSizeEnabled = false;

  /**
   * Marker type that shows the pageSize field only while pageSizeEnabled is true.
   */
  private static final class PageSizeEnabledRef implements BooleanReference {
  }

  /**
   * The default of 50 equals the upper bound, and the dialog keeps the value within 1 to 50
   * through the two validation classes below; validateSettings does not check this range.
   */
  @Widget(title = "Page[size]",
      description = "Default: 50. Min: 1. Max: 50.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
  @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
  int pageSize = 50;

  /**
   * Supplies the lower bound of 1 for the pageSize number input.
   */
  private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

    @Override
    public double getMin() {
      return 1;
    }

  }

  /**
   * Supplies the upper bound of 50 for the pageSize number input.
   */
  private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

    @Override
    public double getMax() {
      return 50;
    }

  }

  @Widget(title = "Set Sort",
      description = "Enable to set the optional field <b>Sort</b>")
  @ValueReference(SortEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean sortEnabled = false;

  /**
   * Marker type that shows the sort field only while sortEnabled is true.
   */
  private static final class SortEnabledRef implements BooleanReference {
  }

  /**
   * The default is the first entry, "created". Reading SORT_VALUES here before its declaration
   * works because static fields are set when the class loads, before any instance initializer
   * runs.
   */
  @Widget(title = "Sort",
      description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(SortChoicesProvider.class)
  String sort = SORT_VALUES[0];

  /**
   * Each sortable field appears twice, once plain and once with a leading minus, and the order of
   * this array is the order of the dropdown.
   */
  private static final String[] SORT_VALUES = new String[] {
      "created",
      "-created",
      "id",
      "-id",
      "name",
      "-name",
      "updated",
      "-updated"
  };

  /*
   * Headers
   */

  @Widget(title = "Revision",
      description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2025-07-15";

  /*
   * Output
   */

  @Widget(title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          \t<li><b>Type:</b> </li>
          \t<li><b>Id:</b> </li>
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
   * Index 0 is the default structured mapper and index 1 returns the raw body. The shift spec
   * copies each element of the "data" array into a row indexed by that element's position, with
   * type in column 0 and id in column 1, so data[3].type becomes rows[3][0] under the Type column.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
      new TransformToTableMapper.Builder()
          .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
          .build(),
      new SimpleResponseMapper.Builder()
          .withBody()
          .build()
  };

  /**
   * Applies only when stored settings have no resultFormat key: the matcher sees null from
   * getString and the loader then supplies "raw_response".
   */
  private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

    @Override
    public List<ConfigMigration<String>> getConfigMigrations() {
      return Arrays.asList(ConfigMigration.builder((settings) -> {
        return "raw_response";
      }).withMatcher((t) -> {
        return t.getString("resultFormat", null) == null;
      }).build());
    }

  }

  ResponseMapper getResponseMapper() {
    // Linear search by identifier. If resultFormat matches no mapper, including when it is null,
    // orElseThrow throws NoSuchElementException; validateSettings rejects only null and empty, not
    // unknown identifiers.
    return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
  }

  /*
   * Validation
   */

  void validateSettings() throws InvalidSettingsException {
    // Path & template parameters
    if ((id == null) || id.isEmpty()) {
      // Only null and empty are rejected, so an id made only of spaces passes this check.
      throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
    }
    // Headers
    if ((revision == null) || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
    }
    // Output
    if ((resultFormat == null) || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
  }

  String getResponseType() {
    // Constant media type, used both as the accept header and as the argument the response mapper
    // receives for its spec and table.
    return "application/vnd.api+json";
  }

}
