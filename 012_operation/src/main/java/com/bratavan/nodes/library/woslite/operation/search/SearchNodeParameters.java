/*
 * Holds the settings of the search node and turns them into one GET request on the path "/", with
 * each search field sent as a query parameter. Database ID and user query are required; language,
 * edition, both time spans and sort field each pair with a boolean that shows their input in the
 * dialog and decides whether getRequestParams sends them. A static list of response mappers is
 * filled once with a raw-body mapper plus any mappers registered for the operation ID search, then
 * sorted by priority. That list feeds the Result Format choices, the default format and the mapper
 * picked for each request.
 */
package com.bratavan.nodes.library.woslite.operation.search;

import com.bratavan.nodes.library.woslite.ExtensionResponseMapper;
import com.bratavan.nodes.library.woslite.HttpRequestNodeParameters;
import com.bratavan.nodes.library.woslite.NodeParametersUtils;
import com.bratavan.nodes.library.woslite.ResponseMapper;
import com.bratavan.nodes.library.woslite.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class SearchNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Offers RESPONSE_TYPE_VALUES as the Response Type choices. Reading that static array works
	 * although it is declared further down, because this method only runs after class
	 * initialisation.
	 */
	private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<StringChoice> computeState(final NodeParametersInput context) {
			return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
		}
	};

	// -------------------------------------------------------------------------
	// Parameters
	// -------------------------------------------------------------------------

	@Widget(title = "Database ID", description = "Database to search. Must be a valid database ID, one of the following: BCI/BIOABS/BIOSIS/CCC/DCI/DIIDW/MEDLINE/WOK/WOS/ZOOREC. WOK represents all databases.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String databaseId = null;
	
	/**
	 * Marker reference that links the langEnabled checkbox to the SHOW effect on lang; each
	 * optional parameter below repeats this pattern with its own reference class.
	 */
	private static final class LangEnabledRef implements BooleanReference {};
	
	/**
	 * When false, lang stays stored in the settings but is left out of the request.
	 */
	@Widget(title = "Set Language", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(LangEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)	
	boolean langEnabled = false;
    
	@Widget(title = "Language", description = "Language of search. This element can take only one value: en for English. If no language is specified, English is passed by default.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LangEnabledRef.class, type = EffectType.SHOW)
	String lang = null;
	
	/**
	 * Required: the dialog rejects an empty value and validate rejects null or empty, and unlike
	 * the optional fields it is sent on every request.
	 */
	@Widget(title = "User Query", description = "User query for requesting data, ex: TS=(cadmium). The query parser will return errors for invalid queries.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String usrQuery = null;
	
	private static final class EditionEnabledRef implements BooleanReference {};
	
	@Widget(title = "Set Edition", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(EditionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)	
	boolean editionEnabled = false;
    
	@Widget(title = "Edition", description = "Edition(s) to be searched. If null, user permissions will be substituted. Must include the name of the collection and edition name separated by '+', ex: WOS+SCI. Multiple editions are separated by ','."
			+ " Editions available for collection(WOS) - AHCI,CCR,IC,ISSHP,ISTP,SCI,SSCI,BHCI,BSCI and ESCI." + "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = EditionEnabledRef.class, type = EffectType.SHOW)
	String edition = null;
	
	private static final class PublishTimeSpanEnabledRef implements BooleanReference {};
	
	@Widget(title = "Set Publish Time Span", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(PublishTimeSpanEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)	
	boolean publishTimeSpanEnabled = false;
    
    /**
     * The two time span flags are independent of each other; each one only controls whether its
     * own parameter is added.
     */
    @Widget(title = "Publish Time Span", description = "This element specifies a range of publication dates. If publishTimeSpan is used, the loadTimeSpan parameter must be omitted."
    		+ " If publishTimeSpan and loadTimeSpan are both omitted, then the maximum time span will be inferred from the editions data. Beginning and end dates should be specified in the yyyy-mm-dd format separated by +,"
    		+ " ex: 1993-01-01+2009-12-31." + "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PublishTimeSpanEnabledRef.class, type = EffectType.SHOW)
	String publishTimeSpan = null;
    
	private static final class LoadTimeSpanEnabledRef implements BooleanReference {};
	
	@Widget(title = "Set Load Time Span", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(LoadTimeSpanEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)	
	boolean loadTimeSpanEnabled = false;
	
    @Widget(title = "Load Time Span", description = "Load time span (otherwise described as symbolic time span) defines a range of load dates. The load date is the date a record was added to the database. "
    		+ "If load date is specified, the publishTimeSpan parameter must be omitted. If both publishTimeSpan and loadTimeSpan are omitted, the maximum publication date will be inferred from the editions data. Any of D/W/M/Y prefixed with a number where"
    		+ " D-Day, M-Month, W-Week, Y-Year allowed. Acceptable value range for Day(0-6), Week(1-52), Month(1-12) and Year(0-10), ex: 5D,30W,10M,8Y." + "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LoadTimeSpanEnabledRef.class, type = EffectType.SHOW)
	String loadTimeSpan = null;
    
    /**
     * count and firstRecord have no enable flag, and their stored values go out unchanged, so the
     * default count of 0 is sent as count=0.
     */
    @Widget(title = "Count", description = "Number of records to return, must be 0-100.\n")
	@Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
	int count = 0;
	
    @Widget(title = "First Record", description = "Specific record, if any within the result set to return. Cannot be less than 1 and greater than 100000.\n")
	@Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget
	int firstRecord = 1;
	
	private static final class SortFieldEnabledRef implements BooleanReference {};
	
	@Widget(title = "Set Sort Field", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(SortFieldEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)	
	boolean sortFieldEnabled = false;
    
	@Widget(title = "Sort Field", description = "Order by field(s). Field name and order by clause separated by '+', use A for ASC and D for DESC, ex: PY+D. Multiple values are separated by comma.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortFieldEnabledRef.class, type = EffectType.SHOW)
	String sortField = null;
    
	/**
	 * Shared by the response type choices and by getRequestParams, which registers both types as
	 * alternatives to the chosen response type.
	 */
	private static final String[] RESPONSE_TYPE_VALUES = { "application/json", "application/xml" };

	/**
	 * Defaults to auto rather than to one of RESPONSE_TYPE_VALUES; the stored value is handed to
	 * the request builder unchanged.
	 */
	@Widget(title = "Response Type", description = """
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
	 * The same class serves as the choices provider and as the visibility predicate for this
	 * field. The default is the identifier of whichever mapper sorts first in MAPPERS. Reading
	 * MAPPERS here works despite its later declaration, because instance field initialisers run
	 * only after the static block has filled and sorted the list.
	 */
	@Widget(title = "Result Format", description = """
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
	@ChoicesProvider(SearchNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = SearchNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();
	
    /**
     * Filled and sorted once in the static block below and after that only read, and shared by
     * every instance. List.sort is stable, so mappers with equal priority keep the order in which
     * they were added, with the raw mapper first among them.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	
    // Raw response mapper with the extra header columns of this operation
    static {
    	// The raw mapper keeps the body and adds three typed header columns: the two rate limit
    	// headers as long cells and the pagination URL as a string cell.
    	MAPPERS.add(new SimpleResponseMapper.Builder() //
    			.withBody() //
                .addHeaderColumn(new DataColumnSpecCreator("X-RateLimit-Remaining-second", LongCellFactory.TYPE).createSpec())
                .addHeaderColumn(new DataColumnSpecCreator("X-RateLimit-Limit-second", LongCellFactory.TYPE).createSpec())
                .addHeaderColumn(new DataColumnSpecCreator("x-paginate-by-query-id", StringCellFactory.TYPE).createSpec())
                .build());
    	
    	// Search for mappers which match the operationId
    	MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("search"));
    	
    	// sort by priority
    	MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
	
    /**
     * Hands MAPPERS to the inherited choice logic, so the dialog offers the same mappers that
     * pickResponseMapper later chooses from.
     */
    private static final class SearchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		
    	@Override
		public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
		}
		
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in order and stop at the first failure. An empty string fails like null, but
		// a value made only of spaces passes. Optional fields, count and firstRecord are not
		// checked here.
		if (databaseId == null || databaseId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Database ID” is required.");
		}
		if (usrQuery == null || usrQuery.isEmpty()) {
			throw new InvalidSettingsException("Value for “User Query” is required.");
		}
		// Guards the identifier that getRequestParams later passes to pickResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	// -------------------------------------------------------------------------
	// Custom getter
	// -------------------------------------------------------------------------

	@Override
	public HttpRequestParams getRequestParams() {
        // Builds a new set of parameters from the current field values on each call, so it
        // reflects the settings as they stand at that moment.
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/");

        
        // Query parameters are added in a fixed order: databaseId, lang if enabled, usrQuery,
        // edition, the two time spans, count, firstRecord and sortField. For example, if only
        // editionEnabled is set and edition is WOS+SCI, the request carries databaseId, usrQuery,
        // edition, count and firstRecord.
        builder.addParam(new Param(ParamType.QUERY, "databaseId", databaseId));
        // A cleared flag skips the parameter entirely, whatever text the paired field still holds.
        if (langEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "lang", lang));        	
        }
        builder.addParam(new Param(ParamType.QUERY, "usrQuery", usrQuery));
        if (editionEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "edition", edition));
        }
        if (publishTimeSpanEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "publishTimeSpan", publishTimeSpan));
        }
        if (loadTimeSpanEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "loadTimeSpan", loadTimeSpan));
        }
        builder.addParam(new Param(ParamType.QUERY, "count", count));
        // Like count, this is sent on every request, including its initial 1.
        builder.addParam(new Param(ParamType.QUERY, "firstRecord", firstRecord));
        if (sortFieldEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "sortField", sortField));
        }

        // A GET request here carries no body. Response handling is set from responseType, its two
        // alternatives, and the mapper in MAPPERS whose identifier matches resultFormat.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
	
}
