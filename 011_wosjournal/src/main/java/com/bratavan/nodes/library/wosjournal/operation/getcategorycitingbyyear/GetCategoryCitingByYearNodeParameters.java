/*
 * Holds the dialog settings for the category-citing-by-year request and turns them into HTTP
 * request parameters. validate checks that a category ID and a result format are set, and
 * getRequestParams builds a GET to /categories/{id}/citing/year/{year} with optional page and
 * limit query values. The static MAPPERS list is filled once when the class loads. It supplies the
 * result-format choices shown in the dialog, and the request uses it to pick the mapper whose
 * identifier matches resultFormat.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategorycitingbyyear;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class GetCategoryCitingByYearNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Required: validate rejects a null or empty value, and the text widget also flags an empty
	 * entry in the dialog. Migrate loads the null default when older saved settings lack this key.
	 */
	@Widget(title = "ID", description = "Category ID\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * validate does not check this value, so whatever number is set, including the default 0, is
	 * sent as the year path segment.
	 */
	@Widget(title = "Year", description = "JCR Year (from 2003)\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int year = 0;

	/**
	 * Checkbox whose value PageEnabledRef exposes. It both shows the Page field and decides
	 * whether getRequestParams sends page at all.
	 */
	@Widget(title = "Set Page", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(PageEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageEnabled = false;

	private static final class PageEnabledRef implements BooleanReference {
	}

	/**
	 * Sent only while pageEnabled is true. A value left here with the box unchecked stays in the
	 * settings but never reaches the request.
	 */
	@Widget(title = "Page", description = "Specifying a page to retrieve\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	int page = 1;

	@Widget(title = "Set Limit", description = "")
	@WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	@Widget(title = "Limit", description = "Number of returned results, ranging from 1 to 50\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	int limit = 10;

	/**
	 * Holds a mapper identifier, as its default shows. The choices come from MAPPERS, and the same
	 * provider class governs whether the field is shown.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCategoryCitingByYearNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = GetCategoryCitingByYearNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Static and filled in the block below before any instance exists, so the resultFormat
	 * initializer can read element 0 even though that field is declared first.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getCategoryCitingByYear"));
		// The list is sorted in ascending priority order after the raw-body mapper and any
		// extension mappers for getCategoryCitingByYear are added. Index 0, the default result
		// format, is therefore the mapper with the lowest priority value, which is not necessarily
		// the raw-body one.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetCategoryCitingByYearNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only ID and result format are checked here; year, page and limit are sent as they stand.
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
		builder.setMethod("GET");
		builder.setPath("/categories/{id}/citing/year/{year}");

		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.PATH, "year", year));

		// Example: with pageEnabled true and page 2, but limitEnabled false, the request carries
		// page=2 and no limit value.
		if (pageEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page", page));
		}
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
