/*
 * Holds the dialog settings for listing a project's certificates and turns them into the parts of
 * the request that the shared HTTP node model sends. projectId fills the {project_id} placeholder
 * in the path. limit, after and order are sent as query parameters only when their "Set" checkbox
 * is on. Each checkbox is exposed through a BooleanReference so that an @Effect shows its field
 * only while it is ticked. resultFormat selects one of the two entries in MAPPERS by identifier,
 * and validate rejects a missing project id or result format.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class ListProjectCertificatesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Supplies the dropdown options for order from ORDER_VALUES. That static array is set during
	 * class initialisation, before any dialog can call choices. Arrays.asList returns a fixed-size
	 * view backed by that array.
	 */
	private static final class OrderChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(ORDER_VALUES);
		}
	}

	@Widget(title = "Project Id", description = """
		The ID of the project.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String projectId = null;

	/**
	 * While false, limit is left out of the query entirely, so the server's own default applies
	 * rather than the 20 stored below.
	 */
	@Widget(title = "Set Limit", description = """
		Enable to set the optional field <b>Limit</b>""")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {}

	@Widget(title = "Limit", description = """
		A limit on the number of objects to be returned. Limit can range between 1 and 100, and the default is 20.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 20;

	@Widget(title = "Set After", description = """
		Enable to set the optional field <b>After</b>""")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {}

	@Widget(title = "After", description = """
		A cursor for use in pagination. <tt>after</tt> is an object ID that defines your place in the list. For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can include after=obj_foo in order to fetch the next page of the list.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	String after = null;

	@Widget(title = "Set Order", description = """
		Enable to set the optional field <b>Order</b>""")
	@ValueReference(OrderEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean orderEnabled = false;

	private static final class OrderEnabledRef implements BooleanReference {}

	@Widget(title = "Order", description = """
		Sort order by the <tt>created_at</tt> timestamp of the objects. <tt>asc</tt> for ascending order and <tt>desc</tt> for descending order.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OrderEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(OrderChoicesProvider.class)
	String order = "desc";

	private static final String[] ORDER_VALUES = { "asc", "desc" };

	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Data:</b> </li>
			<li><b>First Id:</b> </li>
			<li><b>Last Id:</b> </li>
			<li><b>Has More:</b> </li>
			<li><b>Object:</b> </li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ListProjectCertificatesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	private static final class ListProjectCertificatesNodeParametersResponseMapperChoicesProvider extends
			NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Entry 0 turns the JSON body into a single row. The Jolt shift moves each top-level field to
	 * rows[0][i], and the body columns are added in the same order: data→0 Data (JSON),
	 * first_id→1, last_id→2, has_more→3 Has More (boolean), object→4. Reordering either the spec
	 * or the columns without the other would put values under the wrong headers. Entry 1 returns
	 * the raw body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
						[{"operation":"shift","spec":{"data":"rows[0][0]","first_id":"rows[0][1]","last_id":"rows[0][2]","has_more":"rows[0][3]","object":"rows[0][4]"}}]""")
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
					.build(),new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};

	@Override
	public ResponseMapper getResponseMapper() {
		// Returns the first mapper whose identifier equals resultFormat. If none matches,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS)
		        .filter(m -> m.identifier().equals(resultFormat))
		        .findFirst()
		        .orElseThrow();
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Repeats the dialog's non-empty check, so settings that were not entered through the
		// dialog are still rejected before a request is built.
		if(projectId == null || projectId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CProject Id\u201D is required.");
		}
		if(resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	@Override
	public String getResponseType() {
		return "application/json";
	}

	@Override
	public List<Param> getPathParams() {
		var params = new ArrayList<HttpRequestNodeParameters.Param>();
		// The name "project_id" must match the {project_id} placeholder in the path template that
		// the factory passes to buildExecute.
		params.add(new HttpRequestNodeParameters.Param("project_id", projectId));
		return params;
	}

	@Override
	public List<Param> getQueryParams() {
		// Parameters are added in the order limit, after, order, and only when enabled. For
		// example, limitEnabled with limit 50 and orderEnabled with "asc" give [limit=50,
		// order=asc]. With all three off, the list is empty.
		var params = new ArrayList<HttpRequestNodeParameters.Param>();
		if(limitEnabled) {
			params.add(new HttpRequestNodeParameters.Param("limit", limit));
		}
		if(afterEnabled) {
			params.add(new HttpRequestNodeParameters.Param("after", after));
		}
		if(orderEnabled) {
			params.add(new HttpRequestNodeParameters.Param("order", order));
		}
		return params;
	}

	@Override
	public BodyType getBodyType() {
		// A GET request carries no body, so getJsonBody returns null to match.
		return BodyType.NONE;
	}

	@Override
	public String getJsonBody() {
		return null;
	}
}
