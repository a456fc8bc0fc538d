/*
 * Holds the settings of the category search node and turns them into a GET request to /categories
 * with no body and a JSON response type. Each optional query parameter is a pair of fields: a
 * boolean toggle, which the dialog references through a marker class, and a value field that is
 * shown only while that toggle is on. In getRequestParams, a parameter is added only when its
 * toggle is set, whatever its value field holds. The response mapper is chosen the same way as in
 * the other operation nodes, from a static, priority-sorted list.
 */
package com.bratavan.nodes.library.wosjournal.operation.searchcategories;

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

final class SearchCategoriesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Pattern repeated for every optional parameter: the toggle's ValueReference marker is the
	 * predicate of the matching value field's SHOW effect. The loadDefaultIfAbsent migration means
	 * settings saved without this key fall back to false, leaving the parameter off.
	 */
	@Widget( //
			title = "Set Query", //
			description = ""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(value = QEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean qEnabled = false;
	
	@Widget( //
			title = "Query", //
			description = """
			\t<p>Free-text search by category name.</p>
			<p>Search logic is described in the section <a href="#search">Search</a>.</p>
			""" //
				
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = QEnabledRef.class, //
			type = Effect.EffectType.SHOW
	)
	String q = null;

	@Widget( //
			title = "Set Edition", //
			description = ""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(value = EditionEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean editionEnabled = false;
	
	@Widget( //
			title = "Edition", //
			description = """
			\t<p>Filter by Web of Sceince Citation Index. The following indexes (editions) are presented:</p>
			<ul>
			<li>SCIE - Science Citation Index Expanded (ournals across more than 170 disciplines)</li>
			<li>SSCI - Social Sciences Citation Index (journals across more than 50 social science disciplines)</li>
			</ul>
			<p>Multiple values are allowed, separated by semicolon ( <b>;</b> )</p>
			""" //
				
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = EditionEnabledRef.class, //
			type = Effect.EffectType.SHOW
	)
	String edition = null;
	@Widget( //
			title = "Set JCR Year", //
			description = ""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(value = JcrYearEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean jcrYearEnabled = false;
	
	@Widget( //
			title = "JCR Year", //
			description = """
			\t<p>Filter by Category Citation Report year (from 2003).</p>
			<p>Only one value is allowed.</p>
			""" //
				
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = JcrYearEnabledRef.class, //
			type = Effect.EffectType.SHOW
	)
	@NumberInputWidget
	int jcrYear = 0;

	@Widget( //
			title = "Set Page", //
			description = ""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(value = PageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageEnabled = false;
	
	@Widget( //
			title = "Page", //
			description = "Specifying a page to retrieve\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = PageEnabledRef.class, //
			type = Effect.EffectType.SHOW
	)
	@NumberInputWidget
	int page = 1;
	
	@Widget( //
			title = "Set Limit", //
			description = ""
	)
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(value = LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;
	
	@Widget( //
			title = "Limit", //
			description = "Number of returned results, ranging from 1 to 50\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect( //
			predicate = LimitEnabledRef.class, //
			type = Effect.EffectType.SHOW
	)
	@NumberInputWidget
	int limit = 10;
	@Widget( //
			title = "Result Format", //
			description = """
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
				""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider( //
			SearchCategoriesNodeParametersResponseMapperChoicesProvider.class //
	)
	@Effect( //
			predicate = SearchCategoriesNodeParametersResponseMapperChoicesProvider.class, //
			type = Effect.EffectType.SHOW //
	)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared by the choices provider and getRequestParams. The static block fills it before any
	 * instance is created, so the resultFormat default can read index 0.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	/**
	 * The marker classes are empty and serve only as keys that link each toggle to the SHOW effect
	 * of its value field.
	 */
	private static final class QEnabledRef implements BooleanReference {

	}

	private static final class EditionEnabledRef implements BooleanReference {

	}
	private static final class JcrYearEnabledRef implements BooleanReference {

	}
	private static final class PageEnabledRef implements BooleanReference {

	}
	private static final class LimitEnabledRef implements BooleanReference {

	}

	static {

		// The raw body mapper is added before anything else, so the list always has at least one
		// entry for the default.
		MAPPERS.add( //
				new SimpleResponseMapper.Builder() //
						.withBody() //
						.build() //
		);

		// Appends the mappers contributed for the operation ID searchCategories.
		MAPPERS.addAll( //
				ExtensionResponseMapper.matchingOperationId("searchCategories") //
		);

		// Stable ascending sort by priority(); mappers with equal priority stay in insertion
		// order, and the first entry afterwards becomes the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

	}

	/**
	 * Returns the same MAPPERS instance that getRequestParams uses. Its class also acts as the
	 * predicate that decides whether Result Format is shown.
	 */
	private static final class SearchCategoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only Result Format is checked. A null and an empty identifier are both rejected, while
		// the optional parameters need no validation because disabled ones are never sent.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {

		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");

		builder.setPath("/categories");

		// Parameters are added in a fixed order: q, edition, jcrYear, page, limit. For example,
		// with qEnabled and limitEnabled set, q "oncology" and limit 20, the request carries
		// q=oncology and then limit=20. The edition, jcrYear and page values are ignored even if
		// they hold data.
		if (qEnabled) {

			builder.addParam( //
					new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "q", //
							q //
					) //
			);

		}

		if (editionEnabled) {

			builder.addParam( //
					new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "edition", //
							edition //
					) //
			);

		}
		
		if (jcrYearEnabled) {

			// jcrYear, page and limit are passed to Param as ints, while q and edition are passed
			// as strings. How each is rendered into the URL is left to the builder.
			builder.addParam( //
					new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "jcrYear", //
							jcrYear //
					) //
			);

		}
		
		if (pageEnabled) {

			builder.addParam( //
					new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "page", //
							page //
					) //
			);

		}
		
		if (limitEnabled) {

			builder.addParam( //
					new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "limit", //
							limit //
					) //
			);

		}

		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
	
		builder.setResponseType("application/json");

		// Passes the sorted list together with the chosen identifier, so the builder selects the
		// mapper from the same list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();

	}
}
