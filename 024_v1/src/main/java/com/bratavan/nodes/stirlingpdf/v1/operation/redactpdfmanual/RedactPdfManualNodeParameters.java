/*
 * Holds the dialog settings of the manual redaction node and turns them into a multipart POST
 * request. Each annotated field is shown as a widget and persisted. With
 * @Migrate(loadDefaultIfAbsent = true), settings saved without that key load with the field's
 * default. validate() rejects missing required values. getRequestParams() then maps every field to
 * a body part, sending each redaction entry as its own part under the same name. MAPPERS holds the
 * response mappers, and both the dialog choices and the request pick from it.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdfmanual;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Package-private; the framework creates it through the no-argument constructor below, so the
 * field initializers are the defaults.
 */
final class RedactPdfManualNodeParameters implements HttpRequestNodeParameters {

  /**
   * Empty by default, so a new node fails validate() until a file is chosen.
   */
  @Widget(title = "File Input", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @LocalFileReaderWidget
  String fileInput = "";

  /**
   * Sent to the server as typed; nothing here parses the range or 'an+b' syntax.
   */
  @Widget(title = "Page Numbers", description = """
      The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String pageNumbers = "all";

  /**
   * Wraps one string so the array widget can show each redaction as its own row; its content is
   * not checked here.
   */
  static final class Redactions implements WidgetGroup {

    Redactions() {
    }

    /**
     * Used when loading from settings and for the default single entry, which has null text.
     */
    Redactions(final String text) {
      this.text = text;
    }

    @Widget(title = "", description = "")
    String text;
  }

  /**
   * Stores the array as one flat string array under CONFIG_KEY rather than one sub-setting per
   * element.
   */
  private static final class RedactionsPersistor implements NodeParametersPersistor<Redactions[]> {

    static final String CONFIG_KEY = "redactions";

    @Override
    public Redactions[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
      // Each stored string becomes one Redactions, in order; for example, ["a","b"] loads as two
      // entries with those texts.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Redactions::new) //
          .toArray(Redactions[]::new);
    }

    @Override
    public void save(final Redactions[] obj, final NodeSettingsWO settings) {
      // Writes back only the text of each entry; a null text stays a null element in the array.
      String[] stringArray = Arrays.stream(obj).map(s -> s.text) //
          .toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }

    /**
     * Names the single settings key this persistor reads and writes.
     */
    public String[][] getConfigPaths() {
      return new String[][] {{CONFIG_KEY}};
    }
  }

  @Widget(title = "Redactions", description = """
      A list of areas that should be redacted
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
  @Persistor(RedactionsPersistor.class)
  Redactions[] redactions = new Redactions[] {new Redactions(null)};

  @Widget(title = "Convert PDF to Image", description = """
      Convert the redacted PDF to an image
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
  @Persistor(Convert_PDF_To_ImagePersistor.class)
  String convertPDFToImage = "false";

  /**
   * Only supplies the settings key; loading and saving come from the shared boolean persistor
   * base.
   */
  private static final class Convert_PDF_To_ImagePersistor extends NodeParametersUtils.BooleanChoicesPersistor {

    static final String CONFIG_KEY = "convertPDFToImage";

    @Override
    public String getConfigKey() {
      return CONFIG_KEY;
    }
  }

  @Widget(title = "Page Redaction Color", description = """
      The color used to fully redact certain pages
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String pageRedactionColor = "#000000";

  @Widget(title = "Result Format", //
      description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(RedactPdfManualNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * Returns the same MAPPERS that getRequestParams passes on, so every dialog choice is a mapper
   * the request can resolve.
   */
  private static final class RedactPdfManualNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * One mapper, built to include the response body; resultFormat's default is its identifier.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new SimpleResponseMapper.Builder() //
      .withBody() //
      .build() //
  };

  RedactPdfManualNodeParameters() {
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // The checks run in field order and the first empty value is the one reported;
    // convertPDFToImage is not checked.
    if (fileInput == null || fileInput.isEmpty())
      throw new InvalidSettingsException("Value for “File Input” is required.");
    if (pageNumbers == null || pageNumbers.isEmpty())
      throw new InvalidSettingsException("Value for “Page Numbers” is required.");
    if (redactions == null || redactions.length == 0)
      throw new InvalidSettingsException("Value for “Redactions” is required.");
    if (pageRedactionColor == null || pageRedactionColor.isEmpty())
      throw new InvalidSettingsException("Value for “Page Redaction Color” is required.");
    if (resultFormat == null || resultFormat.isEmpty())
      throw new InvalidSettingsException("Value for “Result Format” is required.");
  }

  @Override
  public HttpRequestParams getRequestParams() {
    // The parts go out in this order: file, page numbers, redaction entries, conversion flag,
    // colour.
    HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/v1/security/redact");
    builder.setBodyType(HttpRequestNodeParameters.BodyType.MULTIPART);
    builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
    builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));
    // Adds one "redactions" part per entry; for example, entries "x" and "y" give two parts with
    // that name.
    Arrays.stream(redactions)
        .forEach(value -> builder.addParam(new Param(ParamType.BODY, "redactions", value.text)));
    builder.addParam(new Param(ParamType.BODY, "convertPDFToImage", convertPDFToImage));
    builder.addParam(new Param(ParamType.BODY, "pageRedactionColor", pageRedactionColor));
    builder.setResponseType("application/pdf");
    // Passes every mapper along with the chosen identifier; the builder does the matching.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
