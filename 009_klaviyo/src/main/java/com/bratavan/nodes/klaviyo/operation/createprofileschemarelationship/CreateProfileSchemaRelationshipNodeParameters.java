/*
 * Holds the settings for the schema-to-profile relationship request and turns them into HTTP
 * request parameters. The user supplies the schema id, a revision header and a JSON body, and
 * picks a result format from a static list of response mappers. The static block fills and sorts
 * that list once, and the same list feeds the dropdown, the field default and the mapper lookup in
 * getRequestParams. validate rejects a missing id, revision or result format before
 * getRequestParams puts the id into the path, adds the revision as a header and attaches the body
 * as JSON.
 */
package com.bratavan.nodes.klaviyo.operation.createprofileschemarelationship;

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

final class CreateProfileSchemaRelationshipNodeParameters implements HttpRequestNodeParameters {

  /**
   * Starts as null, so a freshly created node fails validate until an id is entered.
   */
  @Widget(title = "Id", description = """
      The ULID ID of the object schema.
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String id = null;

  @Widget(title = "Revision", description = """
      API endpoint revision (format: YYYY-MM-DD[.suffix])
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  @Widget(title = "Body", description = """
      Create a relationship between an object schema and a profile.
      """)
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
  String body = null;

  /**
   * Defaults to the identifier of the first mapper after sorting, which is the one with the lowest
   * priority value. The static block runs during class initialisation, before any instance field
   * initialiser, so MAPPERS is already filled here even though it is declared further down.
   */
  @Widget(title = "Result Format", description = """
      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
      <ul>
      \t<li><b>status:</b> HTTP status code</li>
      </ul>
      """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(CreateProfileSchemaRelationshipNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  private static final class CreateProfileSchemaRelationshipNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return MAPPERS;
    }

  }

  @Override
  public void validate() throws InvalidSettingsException {
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “Id” is required.");
    }
    if (revision == null || revision.isEmpty()) {
      throw new InvalidSettingsException("Value for “Revision” is required.");
    }
    if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
  }

  /**
   * List.sort is stable, so an extension mapper with the same priority as the simple mapper stays
   * behind it, because the simple mapper is added first. A mapper with a smaller priority value
   * moves to index 0 and becomes the default format.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    MAPPERS.add(new SimpleResponseMapper.Builder().build());
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_profile_schema_relationship"));
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  @Override
  public HttpRequestParams getRequestParams() {
    var builder = new HttpRequestParams.Builder();
    builder.setMethod("POST");
    builder.setPath("/api/object-schemas/{id}/relationships/profile-object-schemas");
    // Named "id" to match the {id} placeholder in the path set just above.
    builder.addParam(new Param(ParamType.PATH, "id", this.id));
    builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(this.body);
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
