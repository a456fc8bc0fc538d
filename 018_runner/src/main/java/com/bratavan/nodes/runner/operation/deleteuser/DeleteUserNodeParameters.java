/*
 * Holds the Delete User settings and turns them into one HTTP request. validate() fails on a
 * missing id or result format. getRequestParams() assembles a bodiless DELETE to /user/{id},
 * substitutes the id as a path parameter, and attaches the mapper whose identifier equals
 * resultFormat. One static MAPPERS list serves both the dialog choices and that lookup.
 */
package com.bratavan.nodes.runner.operation.deleteuser;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class DeleteUserNodeParameters implements HttpRequestNodeParameters {

  

  /**
   * Null until set, and also null when loaded settings lack this key, so validate() blocks
   * execution until an id is given.
   */
  @Widget(title = "ID", description = """
    	Stringified ObjectId (hexadecimal string with 24 characters).
    See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
  		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
   String id = null;

  /**
   * Takes the first identifier from the sorted list as its default. The simple mapper is always
   * present, so the list is never empty. The static block has already run when instances are
   * created.
   */
  @Widget(title = "Result Format", description = """
    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    <ul>\n	<li><b>status:</b> HTTP status code</li>\n</ul>
  		""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteUserNodeParametersResponseMapperChoicesProvider.class)
   String resultFormat = MAPPERS.get(0).identifier();

   private static final class DeleteUserNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
     @Override
     public List<ResponseMapper> getResponseMappers() {
       return MAPPERS;
     }
   }

   private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

   static {
     MAPPERS.add(new SimpleResponseMapper.Builder().build());
     MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("DeleteUser"));
     // Sorting is ascending by priority, so whichever mapper has the lowest priority value becomes
     // the preselected format.
     MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
   }

   @Override
   public void validate() throws InvalidSettingsException {
    // Checked ahead of the result format, so when both are empty only the ID error appears.
    if (id == null || id.isEmpty()) {
      throw new InvalidSettingsException("Value for “ID” is required.");
    }
if (resultFormat == null || resultFormat.isEmpty()) {
      throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
   }

   @Override
   public HttpRequestParams getRequestParams() {
     var builder = new HttpRequestParams.Builder();
     builder.setMethod("DELETE");
builder.setPath("/user/{id}");
builder.addParam(new Param(ParamType.PATH, "id", id));
builder.setBodyType(BodyType.NONE);
     // Picks from the same list the Result Format choices came from, matching on the stored
     // identifier.
     builder.pickResponseMapper(MAPPERS, resultFormat);
     return builder.build();
   }

}
