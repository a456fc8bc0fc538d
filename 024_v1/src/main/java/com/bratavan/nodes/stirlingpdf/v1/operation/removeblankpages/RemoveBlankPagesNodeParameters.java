/*
 * Holds the settings for blank-page removal and builds the multipart POST request from them. A
 * file path and two numeric tuning values are shown as dialog widgets. The numeric widgets get
 * their bounds from small validation classes. A result format chooses among MAPPERS. validate()
 * requires only the file and the format, and getRequestParams() sends the three inputs as body
 * parts and expects a PDF back.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeblankpages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

final class RemoveBlankPagesNodeParameters implements HttpRequestNodeParameters {

  /**
   * Empty by default, so validate() fails until a file is selected.
   */
  @Widget(title = "File Input", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @LocalFileReaderWidget
  String fileInput = "";

  /**
   * Together with the max class below, limits the threshold to 0 through 255 in the dialog.
   */
  private static final class ThresholdMinValidation extends NumberInputWidgetValidation.MinValidation {

    public double getMin() {
      return 0;
    }
  }

  private static final class ThresholdMaxValidation extends NumberInputWidgetValidation.MaxValidation {

    public double getMax() {
      return 255;
    }
  }

  @Widget(title = "Threshold", description = """
      The threshold value to determine blank pages
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @NumberInputWidget(minValidation = ThresholdMinValidation.class,
      maxValidation = ThresholdMaxValidation.class)
  int threshold = 10;

  /**
   * Lower bound 0.1 and upper bound 100.0 (in the next class) for the percentage input.
   */
  private static final class White_PercentMinValidation extends NumberInputWidgetValidation.MinValidation {

    public double getMin() {
      return 0.1;
    }
  }

  private static final class White_PercentMaxValidation extends NumberInputWidgetValidation.MaxValidation {

    public double getMax() {
      return 100.0;
    }
  }

  @Widget(title = "White Percent", description = """
      The percentage of white color on a page to consider it as blank
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @NumberInputWidget(minValidation = White_PercentMinValidation.class,
      maxValidation = White_PercentMaxValidation.class)
  double whitePercent = 99.9;

  @Widget(title = "Result Format", //
      description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(RemoveBlankPagesNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  private static final class RemoveBlankPagesNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * One mapper that keeps the response body; its identifier is the default result format.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder() //
      .withBody() //
      .build() //
  };

  RemoveBlankPagesNodeParameters() {
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // Only the file and format can be empty; the numeric fields are primitives and always hold a
    // value.
    if (fileInput == null || fileInput.isEmpty())
      throw new InvalidSettingsException("Value for “File Input” is required.");
    if (resultFormat == null || resultFormat.isEmpty())
      throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/v1/misc/remove-blanks");
    builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
    builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
    // The int and double are boxed into the parameter objects; with the defaults, the parts carry
    // 10 and 99.9.
    builder.addParam(new Param(ParamType.BODY, "threshold", threshold));
    builder.addParam(new Param(ParamType.BODY, "whitePercent", whitePercent));
    builder.setResponseType("application/pdf");
    // Resolves the mapper that matches resultFormat from MAPPERS, the same array the dialog
    // offers.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
