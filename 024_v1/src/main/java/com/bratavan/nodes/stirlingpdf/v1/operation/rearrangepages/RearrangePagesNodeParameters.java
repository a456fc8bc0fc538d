/*
 * Holds the dialog settings of the Rearrange Pages node and turns them into a multipart POST to
 * the rearrange-pages endpoint. The annotated fields define the dialog widgets and how saved
 * settings load. validate rejects empty required text, and getRequestParams copies the fields into
 * request parameters. The custom mode part is sent only when its checkbox is set. The result
 * format picks an entry of MAPPERS, which holds a single body mapper.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rearrangepages;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Field defaults are what a new node starts with: pageNumbers "all" and an empty fileInput, which
 * validate rejects until a file is chosen.
 */
final class RearrangePagesNodeParameters implements HttpRequestNodeParameters {

  /**
   * Path of the local PDF to upload, wrapped in File when the request is built.
   */
  @Widget(title = "File Input", description = """

      """)
  @LocalFileReaderWidget
  @Migrate(loadDefaultIfAbsent = true)
  String fileInput = "";

  /**
   * Sent verbatim as pageNumbers. The widget and validate both reject an empty value, but this
   * class does not check the range or function syntax.
   */
  @Widget(title = "Page Numbers", description = """
      The pages to select, Supports ranges (e.g., '1,3,5-9'), or 'all' or functions in the format 'an+b' where 'a' is the multiplier of the page number 'n', and 'b' is a constant (e.g., '2n+1', '3n', '6n-5')
      """)
  @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
  @Migrate(loadDefaultIfAbsent = true)
  String pageNumbers = "all";

  /**
   * Read through CustomModeEnabledRef to show or hide the Custom Mode widget. getRequestParams
   * also checks it to decide whether customMode is sent at all.
   */
  @Widget(title = "Set Custom Mode", description = """
      Enable to set the optional field <b>Custom Mode</b>""")
  @ValueReference(CustomModeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean customModeEnabled = false;

  private static final class CustomModeEnabledRef implements BooleanReference {
  }

  /**
   * Starts as CUSTOM_MODE_VALUES[0], that is CUSTOM. This works even though the array is declared
   * further down, because static fields are set when the class loads, before any instance
   * initializer runs.
   */
  @Widget(title = "Custom Mode", description = """
      	The custom mode for page rearrangement. Valid values are:
      CUSTOM: Uses order defined in PageNums DUPLICATE: Duplicate pages n times (if Page order defined as 4, then duplicates each page 4 times)REVERSE_ORDER: Reverses the order of all pages.
      DUPLEX_SORT: Sorts pages as if all fronts were scanned then all backs in reverse (1, n, 2, n-1, ...). BOOKLET_SORT: Arranges pages for booklet printing (last, first, second, second last, ...).
      ODD_EVEN_SPLIT: Splits and arranges pages into odd and even numbered pages.
      ODD_EVEN_MERGE: Merges pages and organises them alternately into odd and even pages.
      REMOVE_FIRST: Removes the first page.
      REMOVE_LAST: Removes the last page.
      REMOVE_FIRST_AND_LAST: Removes both the first and the last pages.
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = CustomModeEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(Custom_ModeChoicesProvider.class)
  String customMode = CUSTOM_MODE_VALUES[0];

  /**
   * Offers the fixed CUSTOM_MODE_VALUES list as dialog choices and ignores the context.
   */
  private static final class Custom_ModeChoicesProvider implements StringChoicesProvider {

    @Override
    public List<String> choices(final NodeParametersInput context) {
      return Arrays.asList(CUSTOM_MODE_VALUES);
    }

  }

  /**
   * Only the first entry's position matters here, because it is the default of customMode.
   */
  private static final String[] CUSTOM_MODE_VALUES = new String[] { "CUSTOM",
          "REVERSE_ORDER", "DUPLEX_SORT", "BOOKLET_SORT",
          "SIDE_STITCH_BOOKLET_SORT", "ODD_EVEN_SPLIT", "ODD_EVEN_MERGE",
          "REMOVE_FIRST", "REMOVE_LAST", "REMOVE_FIRST_AND_LAST", "DUPLICATE" };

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
  @ChoicesProvider(RearrangePagesNodeParametersResponseMapperChoicesProvider.class)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  String resultFormat = MAPPERS[0].identifier();

  /**
   * One mapper built with body output. The dialog choices and getRequestParams both use this same
   * array, so they always see the same list.
   */
  private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
          (new SimpleResponseMapper.Builder()).withBody().build() };

  private static final class RearrangePagesNodeParametersResponseMapperChoicesProvider
          extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public ResponseMapper[] getResponseMappers() {
      return MAPPERS;
    }
  }

  /**
   * Each check fails on null or "" with a message naming the dialog title; for example, the
   * default fileInput of "" raises the File Input error. customMode and the checkbox are not
   * checked.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    if (fileInput == null || fileInput.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CFile Input\u201D is required.");
    }

    if (pageNumbers == null || pageNumbers.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CPage Numbers\u201D is required.");
    }

    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException(
              "Value for \u201CResult Format\u201D is required.");
    }

  }

  @Override
  public HttpRequestParams getRequestParams() {

    var builder = new HttpRequestParams.Builder();

    builder.setMethod("POST");
    builder.setPath("/api/v1/general/rearrange-pages");
    builder.setBodyType(BodyType.MULTIPART);
    builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
    builder.addParam(new Param(ParamType.BODY, "pageNumbers", pageNumbers));

    // With customModeEnabled false, the request carries only fileInput and pageNumbers. With it
    // true, a value such as REVERSE_ORDER is added as a third body part.
    if (customModeEnabled) {
      builder.addParam(new Param(ParamType.BODY, "customMode", customMode));
    }

    builder.setResponseType("application/pdf");

    // Resolves the stored resultFormat against MAPPERS; with default settings this is the only
    // mapper.
    builder.pickResponseMapper(MAPPERS, resultFormat);

    return builder.build();
  }
}
