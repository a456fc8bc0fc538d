/*
 * Holds the Get by Query Id dialog settings and turns them into one GET request on
 * /query/{queryId}. The Set Sort Field checkbox shows or hides the Sort Field input and decides
 * whether sortField is sent. The static MAPPERS list supplies the result format choices and the
 * mapper chosen at request time. It is filled once with a built-in raw-response mapper plus any
 * extension mappers for getByQueryId, then sorted by priority. validate runs before
 * getRequestParams builds the request and checks only the result format.
 */
package com.bratavan.nodes.library.woslite.operation.getbyqueryid;

import com.bratavan.nodes.library.woslite.ExtensionResponseMapper;
import com.bratavan.nodes.library.woslite.HttpRequestNodeParameters;
import com.bratavan.nodes.library.woslite.NodeParametersUtils;
import com.bratavan.nodes.library.woslite.ResponseMapper;
import com.bratavan.nodes.library.woslite.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Parameters for the Get by Query Id operation node.
 */
final class GetByQueryIdNodeParameters
		implements HttpRequestNodeParameters {

	/**
	 * Builds the response type dropdown from RESPONSE_TYPE_VALUES; the array is read only when
	 * choices are requested, after static initialisation.
	 */
	private static final class ResponseTypeChoicesProvider
			implements StringChoicesProvider {
		@Override
		public List<StringChoice> computeState(NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

	/**
	 * An int sent as the queryId path parameter; the default 0 is sent unchanged because validate
	 * does not check it.
	 */
	@Widget(title = "Query ID", description = "Retrieve records based on query identifier.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int queryId = 0;

	/**
	 * Always sent as the count query parameter, including the default 0.
	 */
	@Widget(title = "Count", description = "Number of records to return, must be 0-100.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int count = 0;

	/**
	 * Always sent as a query parameter, even at its default of 1.
	 */
	@Widget(title = "First Record", description = "Specific record, if any within the result set to return. Cannot be less than 1 and greater than 100000.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int firstRecord = 1;

	/**
	 * When false, getRequestParams leaves the sortField query parameter out entirely.
	 */
	@Widget(title = "Set Sort Field", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory "
			+ "and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(SortFieldEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortFieldEnabled = false;

	private static final class SortFieldEnabledRef implements BooleanReference {
	}

	/**
	 * Visible only while sortFieldEnabled is true; when enabled it is handed to the builder as-is,
	 * even if still null.
	 */
	@Widget(title = "Sort Field", description = "Order by field(s). Field name and order by clause separated by '+', use A for ASC and D for DESC, ex: PY+D. Multiple values are separated by comma. If sortField was set on the original query, this parameter should be set as sorting is not a property of the query.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortFieldEnabledRef.class, type = Effect.EffectType.SHOW)
	String sortField = null;

	/**
	 * The concrete types offered besides the default "auto", which is not in this array; the same
	 * array is passed to the builder as the alternative response types.
	 */
	private static final String[] RESPONSE_TYPE_VALUES = new String[] {
		"application/json",
		"application/xml",
	};
	
	@Widget(
			title = "Response Type",
			description = """
					Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
					is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
					case the structure of the output table is only known once the node was executed. The following response types are
					available:
					<ul>
						<li><tt>application/json</tt></li>
						<li><tt>application/xml</tt></li>
					</ul>
					""")
	@Migrate(loadDefaultIfAbsent = true)
	@ChoicesProvider(ResponseTypeChoicesProvider.class)
	String responseType = "auto";

	/**
	 * Defaults to the identifier of the first MAPPERS entry after the priority sort; the static
	 * block has already run when this instance initialiser executes.
	 */
	@Widget(
			title = "Result Format",
			description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
		<li><b>X-RateLimit-Remaining-second:</b> The number of requests left for the second window.</li>
		<li><b>X-RateLimit-Limit-second:</b> The number of requests limit per second.</li>
		<li><b>x-paginate-by-query-id:</b> The url of the next page in case your <tt>RecordsFound &gt; count + firstRecord</tt>
Please use this url for pagination. The QueryId will live for four hours in case if inactivity.</li>
	</ul>
""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetByQueryIdNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = GetByQueryIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Gives the shared provider this class's MAPPERS, so the dropdown and getRequestParams use one
	 * list.
	 */
	private static final class GetByQueryIdNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The built-in raw-response mapper: the body plus two rate-limit header columns typed as
		// long and the pagination header typed as string.
		MAPPERS.add(new SimpleResponseMapper.Builder() //
				.withBody() //
				.addHeaderColumn( //
						new DataColumnSpecCreator("X-RateLimit-Remaining-second", LongCell.LongCellFactory.TYPE).createSpec()) //
				.addHeaderColumn( //
						new DataColumnSpecCreator("X-RateLimit-Limit-second", LongCell.LongCellFactory.TYPE).createSpec()) //
				.addHeaderColumn( //
						new DataColumnSpecCreator("x-paginate-by-query-id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.build()
		);
		// Appends the extension mappers registered under the getByQueryId operation id; there may
		// be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getByQueryId"));
		// A stable ascending sort: the lowest priority comes first and becomes the default, and
		// ties keep insertion order.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only the result format is checked; the other fields are either primitives with defaults
		// or optional.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Example: queryId 42, count 5, sort enabled with "PY+D". This gives GET /query/{queryId}
		// with path param queryId=42 and query params count=5, firstRecord=1 and sortField=PY+D.
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/query/{queryId}");
		// The parameter name matches the {queryId} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "queryId", queryId));
		builder.addParam(new Param(ParamType.QUERY, "count", count));
		builder.addParam(new Param(ParamType.QUERY, "firstRecord", firstRecord));
		if (sortFieldEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sortField", sortField));
		}
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Resolves the stored resultFormat against the same sorted MAPPERS list the dropdown
		// offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
