/*
 * Holds the dialog settings for the subject classification GET request and turns them into
 * HttpRequestParams. Each optional query value is paired with a boolean toggle. The toggle's
 * BooleanReference shows or hides the value field, and getRequestParams adds the query parameter
 * only while the toggle is on. The response type array and the mapper list are static and read
 * both by the dialog's choice providers and by the request builder, so the options offered match
 * what the request resolves. validate checks only that a result format is set.
 */
package com.bratavan.nodes.library.scopus.operation.subjectclassifications;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.ResponseMapper;
import com.bratavan.nodes.library.scopus.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Node parameters.
 */
final class SubjectClassificationsNodeParameters implements HttpRequestNodeParameters {

  /**
   * Gates accessToken twice: AccessTokenEnabledRef shows or hides the field in the dialog, and
   * getRequestParams sends access_token only when this is true. loadDefaultIfAbsent makes settings
   * saved without this key load as false.
   */
  @Widget(title = "Set Access Token", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(AccessTokenEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean accessTokenEnabled = false;

  private static final class AccessTokenEnabledRef implements BooleanReference {}

  /**
   * Passed as is, null included, whenever its toggle is on; the value alone never decides whether
   * the parameter is sent.
   */
  @Widget(title = "Access Token", description = """
    Override for Authorization header.
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = AccessTokenEnabledRef.class, type = Effect.EffectType.SHOW)
  String accessToken = null;

  /**
   * Same toggle pattern as accessTokenEnabled; controls whether insttoken is added, as a query
   * parameter.
   */
  @Widget(title = "Set Insttoken", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(InsttokenEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean insttokenEnabled = false;

  private static final class InsttokenEnabledRef implements BooleanReference {}

  @Widget(title = "Insttoken", description = """
    Override for X-ELS-Insttoken header.
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = InsttokenEnabledRef.class, type = Effect.EffectType.SHOW)
  String insttoken = null;

  /**
   * Same toggle pattern; controls whether apiKey is added as a query parameter.
   */
  @Widget(title = "Set Api Key", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(ApiKeyEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean apiKeyEnabled = false;

  private static final class ApiKeyEnabledRef implements BooleanReference {}

  @Widget(title = "Api Key", description = """
    Override for X-ELS-APIKey header.
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = ApiKeyEnabledRef.class, type = Effect.EffectType.SHOW)
  String apiKey = null;

  /**
   * Same toggle pattern; controls whether reqId is added as a query parameter.
   */
  @Widget(title = "Set Req Id", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(ReqIdEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean reqIdEnabled = false;

  private static final class ReqIdEnabledRef implements BooleanReference {}

  @Widget(title = "Req Id", description = """

    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = ReqIdEnabledRef.class, type = Effect.EffectType.SHOW)
  String reqId = null;

  /**
   * Same toggle pattern; controls the code filter parameter.
   */
  @Widget(title = "Set Code", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(CodeEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean codeEnabled = false;

  private static final class CodeEnabledRef implements BooleanReference {}

  @Widget(title = "Code", description = """
    Filter by code attribute (case-insensitive exact match).
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = CodeEnabledRef.class, type = Effect.EffectType.SHOW)
  String code = null;

  /**
   * Same toggle pattern; controls the abbrev filter parameter.
   */
  @Widget(title = "Set Abbrev", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(AbbrevEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean abbrevEnabled = false;

  private static final class AbbrevEnabledRef implements BooleanReference {}

  @Widget(title = "Abbrev", description = """
    Filter by abbreviation attribute (case-insensitive exact match).
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = AbbrevEnabledRef.class, type = Effect.EffectType.SHOW)
  String abbrev = null;

  /**
   * Same toggle pattern; controls the detail filter parameter.
   */
  @Widget(title = "Set Detail", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(DetailEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean detailEnabled = false;

  private static final class DetailEnabledRef implements BooleanReference {}

  @Widget(title = "Detail", description = """
    Filter by words in the detail attribute (case-insensitive partial match).
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = DetailEnabledRef.class, type = Effect.EffectType.SHOW)
  String detail = null;

  /**
   * Same toggle pattern; controls the description filter parameter.
   */
  @Widget(title = "Set Description", description = "")
  @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
  @ValueReference(DescriptionEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean descriptionEnabled = false;

  private static final class DescriptionEnabledRef implements BooleanReference {}

  @Widget(title = "Description", description = """
    Filter by words in the description attribute (case-insensitive partial match).
    """)
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = DescriptionEnabledRef.class, type = Effect.EffectType.SHOW)
  String description = null;

  /**
   * Fills the Response Type dropdown by handing RESPONSE_TYPE_VALUES to NodeParametersUtils, so
   * the offered choices follow that array.
   */
  private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {

    @Override
    public List<StringChoice> computeState(final NodeParametersInput context) {
      return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
    }

  }

  /**
   * Read both by the dropdown provider and by setAlternativeResponseTypes in getRequestParams;
   * adding a type here changes both places at once.
   */
  private static final String[] RESPONSE_TYPE_VALUES = {
        "text/xml",
        "application/xml",
        "application/json",
        "application/rdf+xml"
    };

  /**
   * The stored string, the default "auto" included, goes unchanged into setResponseType.
   */
  @Widget(title = "Response Type", description = """
      Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
      is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
      case the structure of the output table is only known once the node was executed. The following response types are
      available:
      <ul>
      \t<li><tt>text/xml</tt></li>
      \t<li><tt>application/xml</tt></li>
      \t<li><tt>application/json</tt></li>
      \t<li><tt>application/rdf+xml</tt></li>
      </ul>
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @ChoicesProvider(ResponseTypeChoicesProvider.class)
  String responseType = "auto";

  /**
   * Stores a mapper identifier. The default is the identifier of the first MAPPERS entry after
   * sorting. The initializer can read MAPPERS because static initialization finishes before any
   * instance is created.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      \t<li><b>body:</b> Response body</li>
      \t<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(SubjectClassificationsNodeParametersResponseMapperChoicesProvider.class)
  @Effect(predicate = SubjectClassificationsNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Filled once in the static block and returned directly by the choices provider. The dialog and
   * pickResponseMapper therefore work on the same list.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // The raw body mapper is always added, so the list is never empty and MAPPERS.get(0) in the
    // resultFormat default always has an entry.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Adds whatever mappers ExtensionResponseMapper returns for this operation id; if it returns
    // none, only the raw mapper remains.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("subjectClassifications"));
    // Sorting in ascending priority decides which mapper comes first and so which is the default
    // result format. For example, an extension mapper with a lower priority value than the raw
    // mapper would become the default.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class SubjectClassificationsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  /**
   * Rejects a null or empty result format. Other fields, including an enabled optional value left
   * empty, are not checked here.
   */
  @Override
  public void validate() throws InvalidSettingsException {
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * Builds the request from scratch on each call. It sets the fixed method and path, adds a query
   * parameter for each enabled toggle in declaration order, and then attaches the response type,
   * the alternative types and the selected mapper.
   */
  @Override
  public HttpRequestParams getRequestParams() {
    final var builder = new HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/subject/scopus");
    // Each block is independent. A toggle that is off leaves its parameter out entirely instead of
    // sending an empty value.
    if (this.accessTokenEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "access_token", this.accessToken));
    }
    if (this.insttokenEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "insttoken", this.insttoken));
    }
    if (this.apiKeyEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "apiKey", this.apiKey));
    }
    if (this.reqIdEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "reqId", this.reqId));
    }
    if (this.codeEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "code", this.code));
    }
    if (this.abbrevEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "abbrev", this.abbrev));
    }
    if (this.detailEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "detail", this.detail));
    }
    if (this.descriptionEnabled) {
      builder.addParam(new Param(ParamType.QUERY, "description", this.description));
    }
    // A GET carries no body, so the body type is fixed rather than taken from a setting.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType(this.responseType);
    // Supplies the full list of known types alongside the selected one.
    builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
    // Looks up the mapper by identifier in the same MAPPERS list the dialog offered.
    builder.pickResponseMapper(MAPPERS, this.resultFormat);
    return builder.build();
  }

}
