/*
 * Holds the dialog settings of the Redact PDF Auto node and turns them into a multipart POST to
 * the auto-redact endpoint. The annotated fields define the widgets and how saved settings load.
 * validate rejects empty required text, and getRequestParams sends every field as a body part
 * without skipping any. Three yes/no options are kept as strings through a shared choices provider
 * and per-field persistors, so they reach the request as text.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdfauto;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class RedactPdfAutoNodeParameters implements HttpRequestNodeParameters {

  /**
   * Path of the local PDF to upload. The empty default fails validate until a file is chosen.
   */
  @Widget(title = "File Input", description = """

      """)
  @LocalFileReaderWidget
  @Migrate(loadDefaultIfAbsent = true)
  String fileInput = "";

  /**
   * Text to redact, sent as a single string. The default shows a comma-separated form, but this
   * class neither splits nor checks it.
   */
  @Widget(title="List of Text", description = """
      List of text to redact from the PDF
      """)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String listOfText = "text,text2";

  /**
   * Kept as a string rather than a boolean, so the stored value, by default "false", passes into
   * the request unchanged.
   */
  @Widget(title="Use Regex", description = """
      Whether to use regex for the listOfText
      """)
  @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
  @Migrate(loadDefaultIfAbsent = true)
  @Persistor(Use_RegexPersistor.class)

  String useRegex = "false";

  /**
   * Gives the persistor the settings key useRegex, the same name the request part uses. The other
   * two persistors follow the same pattern.
   */
  private static final class Use_RegexPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
    static final String CONFIG_KEY = "useRegex";

    @Override
    public String getConfigKey() {
      return CONFIG_KEY;
    }
  }

  /**
   * Same string-valued yes/no pattern as useRegex, stored under the key wholeWordSearch.
   */
  @Widget(title="Whole Word Search", description = """
      Whether to use whole word search
      """)
  @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
  @Migrate(loadDefaultIfAbsent = true)
  @Persistor(Whole_Word_SearchPersistor.class)

  String wholeWordSearch = "false";

  private static final class Whole_Word_SearchPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
    static final String CONFIG_KEY = "wholeWordSearch";

    @Override
    public String getConfigKey() {
      return CONFIG_KEY;
    }
  }

  /**
   * Sent as given. Only emptiness is checked, so a value that is not a hex colour like the default
   * #000000 still passes validate.
   */
  @Widget(title = "Redact Color", description = """
      The color for redaction
      """)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String redactColor = "#000000";

  /**
   * A plain double with default 0. No range is set on the widget and validate skips it, so any
   * number, negative included, goes into the request.
   */
  @Widget(title = "Custom Padding", description = """
      Custom padding for redaction
      """)
  @NumberInputWidget
  @Migrate(loadDefaultIfAbsent = true)
  double customPadding = 0;


  /**
   * Third string-valued yes/no option, stored under the key convertPDFToImage.
   */
  @Widget(title="Convert PDF to Image", description = """
      Convert the redacted PDF to an image
      """)
  @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
  @Migrate(loadDefaultIfAbsent = true)
  @Persistor(Convert_PDF_To_ImagePersistor.class)

  String convertPDFToImage = "false";

  private static final class Convert_PDF_To_ImagePersistor extends NodeParametersUtils.BooleanChoicesPersistor {
    static final String CONFIG_KEY = "convertPDFToImage";

    @Override
    public String getConfigKey() {
      return CONFIG_KEY;
    }
  }

  /**
   * Stores the identifier of the chosen mapper and defaults to that of MAPPERS[0]. Loading goes
   * through NodeParametersUtils.ResponseMapperMigration instead of Migrate.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      	<li><b>body:</b> Response body</li>
      	<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @ChoicesProvider(RedactPdfAutoNodeParametersResponseMapperChoicesProvider.class)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * One mapper built with body output, shared by the dialog choices and getRequestParams so both
   * use the same list.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          (new SimpleResponseMapper.Builder()).withBody().build() };

  private static final class RedactPdfAutoNodeParametersResponseMapperChoicesProvider
          extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Checks only the four text fields that must be non-empty. The three yes/no strings and
   * customPadding are not checked; for example, a cleared redactColor fails with the Redact Color
   * message.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    if (fileInput == null || fileInput.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CFile Input\u201D is required.");
    }

    if (listOfText == null || listOfText.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CList of Text\u201D is required.");
    }

    if (redactColor == null || redactColor.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CRedact Color\u201D is required.");
    }

    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CResult Format\u201D is required.");
    }

  }

  @Override
  public HttpRequestParams getRequestParams() {

    var builder = new HttpRequestParams.Builder();

    // All seven parts are always added. With defaults and a chosen file, the request carries
    // listOfText "text,text2", all three flags as "false", redactColor "#000000" and a padding of
    // 0.
    builder.setMethod("POST");
    builder.setPath("/api/v1/security/auto-redact");
    builder.setBodyType(BodyType.MULTIPART);
    builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
    builder.addParam(new Param(ParamType.BODY, "listOfText", listOfText));
    builder.addParam(new Param(ParamType.BODY, "useRegex", useRegex));
    builder.addParam(new Param(ParamType.BODY, "wholeWordSearch", wholeWordSearch));
    builder.addParam(new Param(ParamType.BODY, "redactColor", redactColor));
    builder.addParam(new Param(ParamType.BODY, "customPadding", customPadding));
    builder.addParam(new Param(ParamType.BODY, "convertPDFToImage", convertPDFToImage));

    builder.setResponseType("application/pdf");

    // Resolves the stored resultFormat against the single-entry MAPPERS array.
    builder.pickResponseMapper(MAPPERS, resultFormat);

    return builder.build();
  }
}
