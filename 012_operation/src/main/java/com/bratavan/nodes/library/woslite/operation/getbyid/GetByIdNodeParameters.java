/*
 * Holds the Get by Id dialog settings and turns them into one GET request on /id/{uniqueId}.
 * Annotations drive the dialog: two checkboxes show or hide the Language and Sort Field inputs,
 * and the choices providers fill the response type and result format dropdowns. The static MAPPERS
 * list backs both the result format dropdown and the mapper picked at request time. It is filled
 * once with a built-in raw-response mapper plus any extension mappers for getById, then sorted by
 * priority. validate rejects missing required text before getRequestParams assembles the request.
 */
package com.bratavan.nodes.library.woslite.operation.getbyid;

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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Parameters for the Get by Id operation node.
 */
final class GetByIdNodeParameters
		implements HttpRequestNodeParameters {

	/**
	 * Builds the response type dropdown from RESPONSE_TYPE_VALUES; the array is only read when
	 * choices are requested, after static initialisation, so its later declaration does not
	 * matter.
	 */
	private static final class ResponseTypeChoicesProvider
			implements StringChoicesProvider {
		@Override
		public List<StringChoice> computeState(NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	}

	/**
	 * Defaults to null, so settings that lack this key load as null and are then rejected by
	 * validate; the dialog's non-empty check does not cover that case.
	 */
	@Widget(title = "Database ID", description = "Database to search. Must be a valid database ID, one of the following: BCI/BIOABS/BIOSIS/CCC/DCI/DIIDW/MEDLINE/WOK/WOS/ZOOREC. WOK represents all databases.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String databaseId = null;

	/**
	 * When false, getRequestParams omits the lang query parameter entirely, whatever the Language
	 * field holds.
	 */
	@Widget(title = "Set Language", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory "
			+ "and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(LangEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean langEnabled = false;

	private static final class LangEnabledRef implements BooleanReference {
	}

	/**
	 * Visible only while langEnabled is true; when enabled it is handed to the builder as-is, even
	 * if still null.
	 */
	@Widget(title = "Language", description = "Language of search. This element can take only one value: en for English. If no language is specified, English is passed by default.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LangEnabledRef.class, type = Effect.EffectType.SHOW)
	String lang = null;

	@Widget(title = "Unique ID", description = "Primary item(s) id to be searched, ex: WOS:000270372400005. Cannot be null or an empty string. Multiple values are separated by comma.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String uniqueId = null;

	/**
	 * The dialog limits this to 0..100; it is always sent as the count query parameter, including
	 * the default 0.
	 */
	@Widget(title = "Count", description = "Number of records returned in the request\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget(
			minValidation = CountMinValidation.class,
			maxValidation = CountMaxValidation.class)
	int count = 0;

	private static final class CountMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 0;
		}
	}

	private static final class CountMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	@Widget(title = "First Record", description = "Specific record, if any within the result set to return. Cannot be less than 1 and greater than 100000.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int firstRecord = 1;

	/**
	 * Works like langEnabled, but gates the sortField query parameter.
	 */
	@Widget(title = "Set Sort Field", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory "
			+ "and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(SortFieldEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortFieldEnabled = false;

	private static final class SortFieldEnabledRef implements BooleanReference {
	}

	@Widget(title = "Sort Field", description = "Order by field(s). Field name and order by clause separated by '+', use A for ASC and D for DESC, ex: PY+D. Multiple values are separated by comma.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortFieldEnabledRef.class, type = Effect.EffectType.SHOW)
	String sortField = null;

	/**
	 * The concrete types offered besides the default "auto", which is not in this array; the same
	 * array is also passed to the builder as the alternative response types.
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
	 * Stores the identifier of one MAPPERS entry. The default is the first entry after the
	 * priority sort, which is the raw-response mapper only if no extension mapper sorts ahead of
	 * it. Instance initialisers run after the static block, so MAPPERS is already filled here.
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
Please use this url for pagination. The queryId will live for four hours only.</li>
	</ul>
""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetByIdNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = GetByIdNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Gives the shared provider this class's MAPPERS, so the dropdown lists exactly the mappers
	 * getRequestParams can choose from.
	 */
	private static final class GetByIdNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The built-in raw-response mapper: the body plus three header columns, with the two
		// rate-limit headers typed as long and the pagination header as string.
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
		// Appends the extension mappers registered under the getById operation id; there may be
		// none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getById"));
		// List.sort is stable and ascending, so the lowest priority value comes first and becomes
		// the default. Mappers with equal priority keep insertion order, so the raw mapper stays
		// ahead of any extension mapper tied with it.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// The checks run in field order and stop at the first failure, so if both IDs are missing
		// only the Database ID message appears.
		if (this.databaseId == null || this.databaseId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Database ID” is required.");
		}
		if (this.uniqueId == null || this.uniqueId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Unique ID” is required.");
		}
		// Only a null or empty identifier is rejected here.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Example: uniqueId "WOS:000270372400005", databaseId "WOS", count 10, both checkboxes
		// off. This gives GET /id/{uniqueId} with path param uniqueId and query params
		// databaseId=WOS, count=10 and firstRecord=1, but no lang or sortField.
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/id/{uniqueId}");
		// The parameter name matches the {uniqueId} placeholder in the path; the value is passed
		// exactly as typed, commas included.
		builder.addParam(new Param(ParamType.PATH, "uniqueId", uniqueId));
		builder.addParam(new Param(ParamType.QUERY, "databaseId", databaseId));
		if (langEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "lang", lang));
		}
		builder.addParam(new Param(ParamType.QUERY, "count", count));
		builder.addParam(new Param(ParamType.QUERY, "firstRecord", firstRecord));
		if (sortFieldEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sortField", sortField));
		}
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType(responseType);
		builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
		// Resolves the stored resultFormat against the same sorted MAPPERS list the dropdown was
		// built from.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
