/*
 * Holds the dialog settings for listing a project's API keys and turns them into a path parameter,
 * optional query parameters and a response mapper. The required project ID becomes the project_id
 * path parameter and is checked by both the text widget and validate. Optional limit and after
 * each pair a boolean flag with a value: the flag shows or hides the value widget through its
 * BooleanReference and decides whether getQueryParams sends it. The Result Format value is an
 * identifier resolved against MAPPERS, the same array that fills the dropdown.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectapikeys;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Settings of the {@code GET /organization/projects/{project_id}/api_keys} request and the
 * mapping of its response to the output table.
 */
class ListProjectApiKeysNodeParameters implements HttpRequestNodeParameters {

  // Path Parameter: project_id
  @Widget(title = "Project Id", description = "The ID of the project.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(
      minLengthValidation = IsNotEmptyValidation.class
  )
  String projectId = null;

  // Query Parameter: limit
  @Widget(
      title = "Set Limit",
      description = "Enable to set the optional field <b>Limit</b>"
  )
  @ValueReference(LimitEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean limitEnabled = false;

  private static final class LimitEnabledRef implements BooleanReference {}

  /**
   * Defaults to 20 but is only sent while limitEnabled is true.
   */
  @Widget(
      title = "Limit",
      description = "A limit on the number of objects to be returned. Limit can range between 1 and "
          + "100, and the default is 20.\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(
      predicate = LimitEnabledRef.class,
      type = Effect.EffectType.SHOW
  )
  @NumberInputWidget
  int limit = 20;

  // Query Parameter: after
  @Widget(
      title = "Set After",
      description = "Enable to set the optional field <b>After</b>"
  )
  @ValueReference(AfterEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean afterEnabled = false;

  private static final class AfterEnabledRef implements BooleanReference {}

  /**
   * Shown only while afterEnabled is true; when hidden, the stored value is kept but not sent.
   */
  @Widget(
      title = "After",
      description = "A cursor for use in pagination. <tt>after</tt> is an object ID that defines "
          + "your place in the list. For instance, if you make a list request and "
          + "receive 100 objects, ending with obj_foo, your subsequent call can "
          + "include after=obj_foo in order to fetch the next page of the list.\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(
      predicate = AfterEnabledRef.class,
      type = Effect.EffectType.SHOW
  )
  String after = null;

  /**
   * Holds a mapper identifier, defaulting to the structured table. The static MAPPERS array
   * already exists when this instance initializer runs.
   */
  @Widget(
      title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          \t<li><b>Object:</b> </li>
          \t<li><b>Data:</b> </li>
          \t<li><b>First Id:</b> </li>
          \t<li><b>Last Id:</b> </li>
          \t<li><b>Has More:</b> </li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          \t<li><b>body:</b> Response body</li>
          \t<li><b>status:</b> HTTP status code</li>
          </ul>
          """
  )
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(
      ListProjectApiKeysNodeParametersResponseMapperChoicesProvider.class
  )
  String resultFormat = MAPPERS[0].identifier();

  /**
   * Index 0 is the structured table and index 1 the raw body. The shift copies object, data,
   * first_id, last_id and has_more into cells 0 to 4 of the first row, in the same order as the
   * addBodyColumn calls, so the two lists must change together. Unlisted response fields are
   * dropped.
   */
  private static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {
          new TransformToTableMapper.Builder().useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]")
              .addBodyColumn(
                  new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE)
                      .createSpec()
              ).addBodyColumn(
                    new DataColumnSpecCreator("Data", JSONCellFactory.TYPE)
                        .createSpec()
              ).addBodyColumn(
                    new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE)
                        .createSpec()
              ).addBodyColumn(
                    new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE)
                        .createSpec()
              ).addBodyColumn(
                    new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE)
                        .createSpec()
              ).build(),
          new SimpleResponseMapper.Builder().withBody().build()        };

  /**
   * Fills the dropdown from MAPPERS, so every selectable identifier can be found by
   * getResponseMapper.
   */
  private static final class ListProjectApiKeysNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Returns the first mapper whose identifier equals resultFormat. With no match, for instance a
   * null or unknown value, orElseThrow raises NoSuchElementException.
   */
  @Override
  public ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }

  /**
   * The checks run in order, so a missing project ID is reported before a missing result format.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    // Covers the null default as well as an empty string, so a missing ID fails here instead of
    // reaching getPathParams.
    if (projectId == null || projectId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Project Id” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "application/json";
  }

  /**
   * Returns exactly one Param, whose name matches the {project_id} placeholder in the factory's
   * path template; the value is used as stored.
   */
  @Override
  public List<Param> getPathParams() {
    final var params = new ArrayList<Param>();
    params.add(new Param("project_id", projectId));
    return params;
  }

  /**
   * Builds a new list on each call, with limit before after, each only if its flag is on. For
   * example, both flags on with limit 100 and after key_x give limit=100 then after=key_x; both
   * flags off give an empty list.
   */
  @Override
  public List<Param> getQueryParams() {
    final var params = new ArrayList<Param>();
    if (limitEnabled) {
      params.add(new Param("limit", limit));
    }
    if (afterEnabled) {
      params.add(new Param("after", after));
    }
    return params;
  }

  /**
   * No request body for this GET, which is why getJsonBody returns null.
   */
  @Override
  public BodyType getBodyType() {
    return BodyType.NONE;
  }

  @Override
  public String getJsonBody() {
    return null;
  }
}
