/*
 * Holds the dialog settings of the fine-tuning job list request and turns them into query
 * parameters and a response mapper for the HTTP request model. Each optional query parameter pairs
 * a boolean flag with a value field. Through its BooleanReference class, the flag shows or hides
 * the value widget, and getQueryParams also checks it to decide whether the parameter is sent. The
 * Result Format value is a mapper identifier looked up in MAPPERS, the same array that fills the
 * dropdown. The request has no path parameters and no body.
 */
package com.bratavan.nodes.openai.v1.operation.listpaginatedfinetuningjobs;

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

/**
 * Settings of the {@code GET /fine_tuning/jobs} request and the mapping of its response to the
 * output table.
 */
class ListPaginatedFineTuningJobsNodeParameters implements HttpRequestNodeParameters {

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
   * Shown only while afterEnabled is true; when hidden, the value stays stored but getQueryParams
   * leaves it out.
   */
  @Widget(
      title = "After",
      description = "Identifier for the last job from the previous pagination request.\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(
      predicate = AfterEnabledRef.class,
      type = Effect.EffectType.SHOW
  )
  String after = null;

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
   * Defaults to 20 but is only sent when limitEnabled is true, so an unchecked flag means no limit
   * parameter at all, not limit=20.
   */
  @Widget(
      title = "Limit",
      description = "Number of fine-tuning jobs to retrieve.\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(
      predicate = LimitEnabledRef.class,
      type = Effect.EffectType.SHOW
  )
  @NumberInputWidget
  int limit = 20;

  // Query Parameter: metadata
  @Widget(
      title = "Set Metadata",
      description = "Enable to set the optional field <b>Metadata</b>"
  )
  @ValueReference(MetadataEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean metadataEnabled = false;

  private static final class MetadataEnabledRef implements BooleanReference {}

  /**
   * No parsing of the metadata[k]=v syntax happens here; the whole string goes into a single Param
   * named metadata.
   */
  @Widget(
      title = "Metadata",
      description = "Optional metadata filter. To filter, use the syntax <tt>metadata[k]=v</tt>. "
          + "Alternatively, set <tt>metadata=null</tt> to indicate no metadata.\n"
  )
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(
      predicate = MetadataEnabledRef.class,
      type = Effect.EffectType.SHOW
  )
  String metadata = null;

  /**
   * Stores a mapper identifier, defaulting to the structured table. MAPPERS is static, so it is
   * already built when this instance initializer runs, even though it is declared further down.
   */
  @Widget(
      title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          \t<li><b>Data:</b> </li>
          \t<li><b>Has More:</b> </li>
          \t<li><b>Object:</b> </li>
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
      ListPaginatedFineTuningJobsNodeParametersResponseMapperChoicesProvider.class
  )
  String resultFormat = MAPPERS[0].identifier();

  /**
   * Index 0 is the structured table and index 1 the raw body. The Jolt shift copies data, has_more
   * and object into cells 0, 1 and 2 of the first row, matching the order of the addBodyColumn
   * calls, so the two lists must change together. Response fields not named in the spec are
   * dropped.
   */
  private static final ResponseMapper[] MAPPERS =
      new ResponseMapper[] {
          new TransformToTableMapper.Builder().useJoltMapping(
              "[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"has_more\":\"rows[0][1]\",\"object\":\"rows[0][2]\"}}]")
              .addBodyColumn(
                  new DataColumnSpecCreator("Data", JSONCellFactory.TYPE)
                      .createSpec()
              ).addBodyColumn(
                    new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE)
                        .createSpec()
              ).addBodyColumn(
                    new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE)
                        .createSpec()
              ).build(),
          new SimpleResponseMapper.Builder().withBody().build()        };

  /**
   * Fills the dropdown from the same array that getResponseMapper searches, so every selectable
   * value resolves.
   */
  private static final class ListPaginatedFineTuningJobsNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Returns the first mapper whose identifier equals resultFormat. With a null or unknown value
   * nothing matches, and orElseThrow raises NoSuchElementException.
   */
  @Override
  public ResponseMapper getResponseMapper() {
    return Arrays.stream(MAPPERS)
        .filter(m -> m.identifier().equals(resultFormat))
        .findFirst()
        .orElseThrow();
  }

  /**
   * Only the result format is required; the optional query values are not checked, whatever their
   * flags.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public String getResponseType() {
    return "application/json";
  }

  /**
   * Builds a fresh list on each call in the order after, limit, metadata, adding only the
   * parameters whose flag is on. For example, only limitEnabled set with limit 50 gives the single
   * Param limit=50, and all flags off give an empty list.
   */
  @Override
  public List<Param> getQueryParams() {
    final var params = new ArrayList<Param>();
    if (afterEnabled) {
      params.add(new Param("after", after));
    }
    if (limitEnabled) {
      params.add(new Param("limit", limit));
    }
    if (metadataEnabled) {
      params.add(new Param("metadata", metadata));
    }
    return params;
  }

  /**
   * Together with the null JSON body, this marks the GET request as carrying no payload.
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
