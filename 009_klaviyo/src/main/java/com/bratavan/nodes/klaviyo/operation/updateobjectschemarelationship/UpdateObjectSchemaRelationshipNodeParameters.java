/*
 * Holds the dialog settings for the relationship-update node and turns them into a request
 * description for the shared HTTP model. validate rejects missing required strings before a run.
 * getRequestParams then builds a PATCH request: id fills the path, revision goes in a header, body
 * is sent as JSON, and the response mapper is the one named by resultFormat. MAPPERS is filled
 * once in the static block and shared by the dialog choices, the default format and request
 * building.
 */
package com.bratavan.nodes.klaviyo.operation.updateobjectschemarelationship;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class UpdateObjectSchemaRelationshipNodeParameters implements HttpRequestNodeParameters {

  /**
   * Fills the {id} placeholder of the path. It starts as null, so a new node fails validate until
   * a value is entered.
   */
  @Widget(
          title = "Id",
          description = """
			The ULID ID of the object schema.
			"""
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String id = null;

  /**
   * Sent as a header named revision rather than in the path or body.
   */
  @Widget(
          title = "Revision",
          description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			"""
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String revision = "2026-07-15";

  /**
   * Passed through as the JSON body text without being parsed here.
   */
  @Widget(
          title = "Body",
          description = """
			Update a relationship between object schemas
			"""
  )
  @Migrate(loadDefaultIfAbsent = true)
  @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
  String body = null;

  /**
   * Stores a mapper identifier. The default is the first entry of MAPPERS after sorting, which is
   * the mapper with the lowest priority. MAPPERS is already filled by then, because static
   * initialization finishes before any instance exists.
   */
  @Widget(
          title = "Result Format",
          description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			"""
  )
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(UpdateObjectSchemaRelationshipNodeParameters.UpdateObjectSchemaRelationshipNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Gives the dialog the same MAPPERS list that getRequestParams picks from, so every offered
   * choice can be resolved.
   */
  private static final class UpdateObjectSchemaRelationshipNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      return UpdateObjectSchemaRelationshipNodeParameters.MAPPERS;
    }
  }

  /**
   * Mutable, but filled and sorted only in the static block below.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

  static {
    // Added unconditionally, so MAPPERS.get(0) has an element even when no extension mapper
    // matches this operation.
    MAPPERS.add(new SimpleResponseMapper.Builder().build());
    // Adds any extension mappers registered for this operation id; there may be none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_object_schema_relationship"));
    // Sorts ascending by priority, and the sort is stable for ties. Example: with the simple
    // mapper at priority 10 and an extension mapper at 5, the extension mapper comes first and
    // becomes the default format.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }


  @Override
  public void validate() throws InvalidSettingsException {
    // The checks run in the order id, revision, resultFormat, and only the first failure is
    // reported. An empty string is treated the same as null.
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

  @Override
  public HttpRequestParams getRequestParams() {
    HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
    // The method and path template here must match the keywords declared in the factory.
    builder.setMethod("PATCH");
    builder.setPath("/api/object-schemas/{id}/relationships/object-schemas");
    // A PATH-type parameter, so its value replaces {id} in the template above.
    builder.addParam(new HttpRequestNodeParameters.Param(ParamType.PATH, "id", id));
    builder.addParam(new HttpRequestNodeParameters.Param(ParamType.HEADER, "revision", revision));
    builder.setBodyType(BodyType.JSON);
    builder.setJsonBody(body);
    // Selects from MAPPERS the mapper whose identifier matches resultFormat.
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }
}
