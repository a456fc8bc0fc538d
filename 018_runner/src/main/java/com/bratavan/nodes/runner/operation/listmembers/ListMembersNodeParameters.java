/*
 * Holds the dialog settings for the List Members node and turns them into a GET /member request.
 * Each of the four optional query parameters pairs a toggle with a value field: the toggle's
 * BooleanReference shows the field in the dialog, and the same boolean decides in getRequestParams
 * whether the parameter is sent. The result format is picked from MAPPERS, a static list of
 * response mappers sorted by priority that also supplies the default format and the dialog
 * choices. validate only checks that some format is selected.
 */
package com.bratavan.nodes.runner.operation.listmembers;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

@SuppressWarnings("restriction")
final class ListMembersNodeParameters implements HttpRequestNodeParameters {

  /**
   * Supplies the fixed SORT_VALUES list as dialog choices no matter what the node's inputs are;
   * the context argument is not read.
   */
  private static final class SortChoicesProvider implements StringChoicesProvider {
    @Override
    public List<String> choices(final NodeParametersInput context) {
      return Arrays.asList(SORT_VALUES);
    }
  }

  /**
   * Supplies the fixed ROLE_VALUES list as dialog choices, ignoring the context just like the sort
   * provider.
   */
  private static final class RoleChoicesProvider implements StringChoicesProvider {
    @Override
    public List<String> choices(final NodeParametersInput context) {
      return Arrays.asList(ROLE_VALUES);
    }
  }

	/* Begin of Query Parameter: Project */

  // Boolean that enables parameter 'Project'
  @Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
  @ValueReference(ProjectEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean projectEnabled = false;

  /**
   * Member-less marker that links the projectEnabled toggle to the SHOW effect on the Project
   * field.
   */
  private static final class ProjectEnabledRef implements BooleanReference {
  }

  /**
   * Shown and sent only while projectEnabled is true; it stays null until the user enters a value,
   * so an enabled but untouched field passes null into its Param.
   */
  @Widget(title = "Project", description = "\tStringified ObjectId (hexadecimal string with 24 characters).\n" +
		"See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a>\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
  String project = null;

	/* End of Query Parameter: Project */

	/* Begin of Query Parameter: Role */

  // Boolean that enables parameter 'Role'
  @Widget(title = "Set Role", description = "Enable to set the optional field <b>Role</b>")
  @ValueReference(RoleEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean roleEnabled = false;

  private static final class RoleEnabledRef implements BooleanReference {
  }

  /**
   * Defaults to the first entry, "owner", so turning on the toggle without choosing a role sends
   * role=owner.
   */
  @Widget(title = "Role", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = RoleEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(value = RoleChoicesProvider.class)
  String role = ROLE_VALUES[0];

  /**
   * Instance initializers such as role's default run only after this static array is set, so the
   * forward reference above is valid; the array order is the order of the dialog choices.
   */
  private static final String[] ROLE_VALUES = {
		"owner",
		"maintainer",
		"operator",
		"reader",
  };

	/* End of Query Parameter: Role */

	/* Begin of Query Parameter: Query */

  // Boolean that enables parameter 'Query'
  @Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
  @ValueReference(QEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean qEnabled = false;

  private static final class QEnabledRef implements BooleanReference {
  }

  /**
   * Sent as the q query parameter only while qEnabled is true; it is null until the user types
   * something.
   */
  @Widget(title = "Query", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
  String q = null;

	/* End of Query Parameter: Query */

	/* Begin of Query Parameter: Sort */

  // Boolean that enables parameter 'Sort'
  @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
  @ValueReference(SortEnabledRef.class)
  @Migrate(loadDefaultIfAbsent = true)
  boolean sortEnabled = false;

  private static final class SortEnabledRef implements BooleanReference {
  }

  /**
   * Defaults to the first entry, "email", when the toggle is on and nothing else is chosen.
   */
  @Widget(title = "Sort", description = "\n")
  @Migrate(loadDefaultIfAbsent = true)
  @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
  @ChoicesProvider(value = SortChoicesProvider.class)
  String sort = SORT_VALUES[0];

  /**
   * Each value, including the leading minus of -createdAt, is sent unchanged as the sort
   * parameter.
   */
  private static final String[] SORT_VALUES = {
		"email",
		"role",
		"createdAt",
		"-createdAt",
  };

	/* End of Query Parameter: Sort */

	/* Begin of Response Format */

  @Widget(title = "Result Format",
      description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          	<li><b>Members:</b> </li>
          	<li><b>Count:</b> </li>
          	<li><b>Owner Count:</b> </li>
          	<li><b>Maintainer Count:</b> </li>
          	<li><b>Operator Count:</b> </li>
          	<li><b>Reader Count:</b> </li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          	<li><b>body:</b> Response body</li>
          	<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
  @Migration(NodeParametersUtils.ResponseMapperMigration.class)
  @ChoicesProvider(value = ListMembersNodeParametersResponseMapperChoicesProvider.class)
  String resultFormat = MAPPERS.get(0).identifier();

  /**
   * Filled once by the static block below and shared by the default value, the choices provider
   * and getRequestParams, so all three see the same mappers in the same order.
   */
  private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
  static {
    // The Jolt shift puts the six top-level response fields into one row, rows[0], at columns 0 to
    // 5, matching the order of the six body columns added next; e.g. count lands at rows[0][1] and
    // fills the Count int column, while the whole members value becomes one JSON cell.
    MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"members\":\"rows[0][0]\",\"count\":\"rows[0][1]\",\"ownerCount\":\"rows[0][2]\",\"maintainerCount\":\"rows[0][3]\",\"operatorCount\":\"rows[0][4]\",\"readerCount\":\"rows[0][5]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Members", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Owner Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Maintainer Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Operator Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Reader Count", IntCell.IntCellFactory.TYPE).createSpec())
      .build());
    // Mapper that keeps the response body as-is, listed beside the structured table as another
    // format choice.
    MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
    // Appends any extra mappers matched to the ListMembers operation id; there may be none.
    MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListMembers"));
    // Sorting after every addition decides which mapper comes first and so which identifier
    // resultFormat gets as its default.
    MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
  }

  private static final class ListMembersNodeParametersResponseMapperChoicesProvider
      extends NodeParametersUtils.ResponseMapperChoicesProvider {

    @Override
    public List<ResponseMapper> getResponseMappers() {
      // Returns the shared static list itself, so the dialog lists mappers in priority order.
      return MAPPERS;
    }
  }

	/* End of Response Format */

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate() throws InvalidSettingsException {
		// Only a null or empty identifier is rejected here; a non-empty identifier is not checked
		// against MAPPERS.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public HttpRequestParams getRequestParams() {
    // Query parameters are added in the order project, role, q, sort, each only when its toggle is
    // on; e.g. with only roleEnabled and sortEnabled set and defaults kept, the request carries
    // role=owner and sort=email.
    var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
    builder.setMethod("GET");
    builder.setPath("/member");
		if (projectEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "project", project));
		}
		if (roleEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "role", role));
		}
		if (qEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "q", q));
		}
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}
    // A GET with no body; the JSON response is later turned into the output table by the mapper
    // that matches resultFormat.
    builder.setBodyType(BodyType.NONE);
    builder.setResponseType("application/json");
    builder.pickResponseMapper(MAPPERS, resultFormat);
    return builder.build();
  }

}
