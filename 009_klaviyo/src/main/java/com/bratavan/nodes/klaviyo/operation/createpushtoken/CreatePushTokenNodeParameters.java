/*
 * Holds the settings for the push token request and converts them into HTTP request parameters for
 * POST /api/push-tokens. There is no path parameter: the revision goes out as a header and the
 * body string is attached as JSON. Response mappers are collected once into a static sorted list.
 * That list serves as the dropdown choices, the source of the default result format and the lookup
 * table in getRequestParams. validate only checks that revision and result format are non-empty.
 */
package com.bratavan.nodes.klaviyo.operation.createpushtoken;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class CreatePushTokenNodeParameters implements HttpRequestNodeParameters {

  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * The description is blank and the initial value is null. Non-emptiness is enforced only by the
   * text widget validation, since validate does not look at this field.
   */
  @Widget(title = "Body", description = """

      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String body = null;

  /**
   * This instance initialiser reads MAPPERS after static initialisation has run, so index 0 is the
   * mapper with the lowest priority value. That is the simple mapper unless an extension reports a
   * lower one.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      \t<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreatePushTokenNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  private static final class CreatePushTokenNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  @Override
  public void validate() throws InvalidSettingsException {
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * The sort is stable, which keeps the simple mapper ahead of any extension mapper with equal
   * priority, so the default format stays the raw response in that case.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    MAPPERS.add(new SimpleResponseMapper.Builder().build());
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_push_token"));
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public HttpRequestParams getRequestParams() {
    var builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/push-tokens");
    builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(this.body);
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
