/*
 * Holds the settings of the node that lists the journals citing a journal in one JCR year, and
 * turns them into an HTTP request description. id and year fill the two path placeholders. page
 * and limit each sit behind a checkbox that both shows the field in the dialog and decides whether
 * getRequestParams() sends it as a query parameter. The result format is chosen from the static
 * MAPPERS list, which is shared by the default value, the dialog choices and the mapper picked at
 * run time.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournalcitedbyyear;

import com.bratavan.nodes.library.wosjournal.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosjournal.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosjournal.NodeParametersUtils;
import com.bratavan.nodes.library.wosjournal.ResponseMapper;
import com.bratavan.nodes.library.wosjournal.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * NodeParameter class for the GetJournalCitedByYearNode node.
 * This class holds the configuration data that can be modified via the dialog
 * and serves as UI model of the node.
 */
@SuppressWarnings("restriction")
final class GetJournalCitedByYearNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so validate() fails until an ID is entered. Settings saved without this key
	 * also load that null.
	 */
	@Widget(title = "ID", description = """
			Journal unique identifier
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Sent unchanged as the {year} path parameter. validate() does not look at it, so the default
	 * 0 is what goes out until a year is set.
	 */
	@Widget(title = "Year", description = """
			Journal Citation Report Year (from 1997)
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int year = 0;

	/**
	 * Exposed through PageEnabledRef, which the Page field uses as its show predicate.
	 * getRequestParams() reads the same flag to decide whether page is sent.
	 */
	@Widget(title = "Set Page", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(PageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageEnabled = false;

	private static final class PageEnabledRef implements BooleanReference {
	}

	/**
	 * Keeps its value while hidden; it is only used when pageEnabled is true.
	 */
	@Widget(title = "Page", description = """
			Specifying a page to retrieve
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int page = 1;

	/**
	 * Works like pageEnabled, through LimitEnabledRef, for the Limit field and the limit query
	 * parameter.
	 */
	@Widget(title = "Set Limit", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as entered when limitEnabled is true; the 1 to 50 range appears only in the description
	 * text.
	 */
	@Widget(title = "Limit", description = """
			Number of returned results, ranging from 1 to 50
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 10;
	
	/**
	 * Stores a mapper identifier that getRequestParams() resolves against MAPPERS. The default is
	 * read per instance, after the static block has filled and sorted the list.
	 */
	@Widget(title = "Result Format", //
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
					\t<li><b>body:</b> Response body</li>
					\t<li><b>status:</b> HTTP status code</li>
					</ul>
					""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetJournalCitedByYearNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = GetJournalCitedByYearNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier(); // the default: the first mapper by priority

	private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends the mappers registered for the operation id getJournalCitedByYear. If none
		// match, the body mapper is the only entry and the default is its identifier.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getJournalCitedByYear"));
		// Ascending priority with a stable sort, so ties keep the order they were added in and the
		// body mapper stays ahead of equal-priority extensions.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetJournalCitedByYearNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Hands out the shared list, so the dialog choices match what pickResponseMapper
			// searches.
			return MAPPERS;
		}
	}

	
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Only null and zero-length strings fail. year, page and limit are not checked here.
		if (id == null || id.isEmpty())
			throw new InvalidSettingsException("Value for “ID” is required.");
		if (resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");

	}

	/**
	 * Path placeholders and PATH parameters pair by name: {id} with id and {year} with year.
	 * Optional query parameters are added only when their flag is set.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		// set the HTTP method
		builder.setMethod("GET");

		// set the path
		builder.setPath("/journals/{id}/cited/year/{year}");

		// add all path parameters
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
		// The int is boxed and passed as the parameter value, and its text form becomes the path
		// segment.
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "year", year));

		// add all query parameters
		if (pageEnabled) {
			// Example: with pageEnabled true and page 3, a QUERY parameter named page with value 3
			// is added. With pageEnabled false, page is not added whatever its value.
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "page",
					page));
		}

		if (limitEnabled) {
			// Same rule as page. With limitEnabled true and limit 25, a QUERY parameter limit with
			// value 25 is added, and otherwise none is.
			builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "limit",
					limit));
		}

		// add body type
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);

		// set the expected response type
		builder.setResponseType("application/json");

		// set the response mapper
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}

}
