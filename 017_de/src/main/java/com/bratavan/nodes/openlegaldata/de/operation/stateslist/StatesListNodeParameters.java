/*
 * Holds the dialog settings for listing states with optional filtering and paging, and turns them
 * into a GET request on the states path. Each optional query value is paired with a boolean
 * toggle. The toggle's BooleanReference shows the value field in the dialog, and in
 * getRequestParams the same toggle decides whether the value is sent at all. The result format
 * selects one entry from the static MAPPERS list, which also feeds the dialog choices; the chosen
 * identifier and the list are handed to the request builder together.
 */
package com.bratavan.nodes.openlegaldata.de.operation.stateslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * parameter class that specifies the content of the dialog and the behaviour of the node.
 */
final class StatesListNodeParameters implements HttpRequestNodeParameters {

  /**
   * Toggle for the country_id query parameter; its reference class drives the SHOW effect on
   * Country Id.
   */
  @Widget(title = "Set Country Id", description = """
      Enable to set the optional field <b>Country Id</b>""")
  @ValueReference(CountryIdEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean countryIdEnabled = false;

  /**
   * Marker type only; it names the boolean value so the Effect annotations can refer to it.
   */
  private static final class CountryIdEnabledRef implements BooleanReference {
  }

  /**
   * Null by default and passed as given when the toggle is on. When the toggle is off, the value
   * stays in the settings but is not sent.
   */
  @Widget(title = "Country Id",
      description = """

          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = CountryIdEnabledRef.class, type = Effect.EffectType.SHOW)
  String countryId = null;

  @Widget(title = "Set Limit", description = """
      Enable to set the optional field <b>Limit</b>""")
  @ValueReference(LimitEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean limitEnabled = false;

  private static final class LimitEnabledRef implements BooleanReference {
  }

  /**
   * Page size. If the toggle is on and the default is left unchanged, the limit parameter is sent
   * with the value 0.
   */
  @Widget(title = "Limit",
      description = """
          Anzahl der pro Seite zurückzugebenden Ergebnisse.
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
  @NumberInputWidget()
  int limit = 0;

  @Widget(title = "Set Offset", description = """
      Enable to set the optional field <b>Offset</b>""")
  @ValueReference(OffsetEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean offsetEnabled = false;

  private static final class OffsetEnabledRef implements BooleanReference {
  }

  /**
   * Start index of the returned results, e.g. limit 20 with offset 40 asks for results from index
   * 40 onward.
   */
  @Widget(title = "Offset",
      description = """
          Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
          """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
  @NumberInputWidget()
  int offset = 0;

  /**
   * Defaults to the first mapper's identifier after the priority sort; the static MAPPERS list is
   * ready before this instance initialiser runs.
   */
  @Widget(title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Id:</b> </li>
          	<li><b>Name:</b> </li>
          	<li><b>Country:</b> </li>
          	<li><b>Slug:</b> Name field as slug</li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(StatesListNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Feeds the dialog from the same list that getRequestParams passes to the builder, so the
   * choices and the selectable mappers cannot diverge.
   */
  private static final class StatesListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift walks every element of the results array, and #2 takes the array index two
    // levels up, so results[1].name lands in rows[1][1]. Each element becomes one row, and fields
    // outside results are not mapped. Column positions follow the addBodyColumn order, and Country
    // is typed as a long cell.
    MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"country\":\"rows[#2][2]\",\"slug\":\"rows[#2][3]\"}}}}]")
          .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Country", LongCell.LongCellFactory.TYPE).createSpec())
          .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
          .build());
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds any extension mappers registered under this operation id.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_states_list"));
    // Stable ascending sort by priority, so mappers with equal priority keep their insertion
    // order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Rejects a null or empty format; the optional fields need no check, because disabled ones are
    // skipped.
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestParams getRequestParams() {
    final var builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/api/states/");
    // Each optional query parameter is added only when its toggle is set, so disabled values are
    // never sent, whatever they hold.
    if (this.countryIdEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "country_id", this.countryId));
    }
    if (this.limitEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "limit", this.limit));
    }
    if (this.offsetEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "offset", this.offset));
    }
    // The request carries no body, and the response is declared as JSON for the mappers.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    // Hands over the full list and the chosen identifier; the builder performs the selection.
    builder.pickResponseMapper(StatesListNodeParameters.MAPPERS, this.resultFormat);
    return builder.build();
  }

}
