/*
 * Holds the settings of the glossary-patch node and turns them into one HTTP request description.
 * validate rejects a missing glossary ID or result format. getRequestParams then fills the
 * glossary_id path placeholder and adds name and dictionaries as form body fields, each only when
 * its toggle is on. It also picks a response mapper from the static MAPPERS list by the chosen
 * result format. The same sorted list feeds the result-format dropdown through the nested choices
 * provider, so the offered choices and the mapper used for the request come from one source.
 */
package com.bratavan.nodes.deepl.v2.operation.patchmultilingualglossary;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class PatchMultilingualGlossaryNodeParameters implements HttpRequestNodeParameters {
  /**
   * Stores the dictionaries as a flat string array under one key instead of nested groups. Load
   * wraps each string in a Dictionaries and save unwraps each text, so order and count survive a
   * round trip.
   */
  private static final class DictionariesPersistor implements NodeParametersPersistor<Dictionaries[]> {
    static final String CONFIG_KEY = "dictionaries";

    @Override
    public Dictionaries[] load(NodeSettingsRO settings) throws InvalidSettingsException {
      // An empty stored array loads as an empty Dictionaries array, which adds no dictionaries
      // fields even when the toggle is on.
      return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Dictionaries::new).toArray(Dictionaries[]::new);
    }
    @Override
    public void save(Dictionaries[] obj, NodeSettingsWO settings) {
      final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
      settings.addStringArray(CONFIG_KEY, stringArray);
    }
    /**
     * Reports the single settings key that load and save use, so the framework knows which config
     * path this persistor owns.
     */
    public String[][] getConfigPaths() {
      return new String[][]{{CONFIG_KEY}};
    }
  }

  /**
   * Required: validate throws when it is null or empty, and getRequestParams substitutes it into
   * the {glossary_id} path segment. Settings without this key load the null default.
   */
  @Widget(title = "Glossary ID", description = "A unique ID assigned to the glossary.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String glossaryId = null;

  /**
   * Through NameEnabledRef, this toggle shows or hides the Name field and decides whether name is
   * sent at all.
   */
  @Widget(title = "Set Name", description = "Enable to set the optional field <b>Name</b>")
  @ValueReference(NameEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean nameEnabled = false;
  private static final class NameEnabledRef implements BooleanReference {}

  /**
   * Sent only while nameEnabled is true. A value entered and then hidden stays in the settings but
   * is left out of the request.
   */
  @Widget(title = "Name", description = "A unique ID assigned to a glossary.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = NameEnabledRef.class, type = Effect.EffectType.SHOW)
  String name = null;

  @Widget(title = "Set Dictionaries", description = "Enable to set the optional field <b>Dictionaries</b>")
  @ValueReference(DictionariesEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean dictionariesEnabled = false;
  private static final class DictionariesEnabledRef implements BooleanReference {}

  /**
   * Defaults to one entry with null text. Enabling the toggle without editing therefore adds one
   * dictionaries body param whose value is null.
   */
  @Widget(title = "Dictionaries", description = "Dictionaries to edit the glossary with. Currently only supports 0 or 1 dictionaries in the array.\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = DictionariesEnabledRef.class, type = Effect.EffectType.SHOW)
  @ArrayWidget(
      elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
      addButtonText = "Add")
  @Persistor(DictionariesPersistor.class)
  Dictionaries[] dictionaries = {new Dictionaries(null)};
  /**
   * Wraps one dictionary string so the array widget can show each entry as its own row. The empty
   * constructor leaves text null.
   */
  static final class Dictionaries implements WidgetGroup {
    @Widget(title = "", description = "")
    String text;

    Dictionaries() {
      // NOP
    }

    Dictionaries(String text) {
      this.text = text;
    }
  }

  /**
   * Instance field initializers run only after the class's static block, so MAPPERS is already
   * filled and sorted when this default reads element 0, even though MAPPERS is declared below.
   */
  @Widget(
      title = "Result Format",
      description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>
		<li><b>Name:</b> Name associated with the glossary.</li>
		<li><b>Dictionaries:</b> List of dictionaries contained in this glossary.
Each dictionary contains a source and target language, as well as pairs of source and target entries.</li>
		<li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
		<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
	</ul>
"""
  )
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(PatchMultilingualGlossaryNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Shared by the dropdown provider and by getRequestParams. It is filled once in the static block
   * below.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // Structured Table: the Jolt shift moves the four response fields into row 0, columns 0 to 3.
    // This matches the four body columns added in the same order, so Dictionaries lands in the
    // JSON column.
    MAPPERS.add(
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
[{"operation":"shift","spec":{"glossary_id":"rows[0][0]","name":"rows[0][1]","dictionaries":"rows[0][2]","creation_time":"rows[0][3]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Dictionaries", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
            .build());

    // Raw Response: the body, plus the X-Trace-ID header as its own string column.
    MAPPERS.add(
        new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCellFactory.TYPE).createSpec())
            .build());

    // Appends any extension mappers registered for this operation id, so the list can hold more
    // than the two built-in formats.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("patchMultilingualGlossary"));

    // Sorting by priority decides both the dropdown order and the default picked by
    // MAPPERS.get(0). List.sort is stable, so mappers with equal priority keep their insertion
    // order.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class PatchMultilingualGlossaryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }
  }

  @Override
  public void validate() throws InvalidSettingsException {
    // An empty string is rejected as well as null, since an empty glossary ID would leave the path
    // segment blank.
    if (glossaryId == null || glossaryId.isEmpty()) {
      throw new InvalidSettingsException("Value for “Glossary ID” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  @Override
  public HttpRequestParams getRequestParams() {
    final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    builder.setMethod("PATCH");
    builder.setPath("/v3/glossaries/{glossary_id}");
    builder.addParam(new Param(ParamType.PATH, "glossary_id", glossaryId));
    // With a form body, each enabled field goes out as a form field. There is one dictionaries
    // field per array element, in array order, so two entries give two dictionaries fields.
    builder.setBodyType(BodyType.FORM);
    if (nameEnabled) {
      builder.addParam(new Param(ParamType.BODY, "name", name));
    }
    if (dictionariesEnabled) {
      Arrays.stream(dictionaries).forEach(value -> builder.addParam(new Param(ParamType.BODY, "dictionaries", value.text)));
    }
    builder.setResponseType("application/json");
    // Matches the stored identifier against the same list the dropdown offers, so the chosen
    // format maps to the mapper the user saw.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
