/*
 * Holds the settings for the category-report-by-year request: a category ID, a year and a result
 * format. validate rejects a missing ID or format. getRequestParams fills both path placeholders
 * of /categories/{id}/reports/year/{year} and picks a response mapper from the static MAPPERS
 * list, which also feeds the result-format choices in the dialog. Unlike the citing request, it
 * has no paging or limit options.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategoryreportbyyear;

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
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class GetCategoryReportByYearNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Null by default, and validate rejects it when null or empty, so validate fails until an ID
	 * is entered.
	 */
	@Widget(title = "ID", description = "Category ID\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * No range check is made here, so the default 0 is sent unless the user changes it.
	 */
	@Widget(title = "Year", description = "Category report year\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int year = 0;

	/**
	 * Defaults to the identifier of the first mapper in MAPPERS after sorting.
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
	@ChoicesProvider(GetCategoryReportByYearNodeParametersResponseMapperChoicesProvider.class)
	@Effect(predicate = GetCategoryReportByYearNodeParametersResponseMapperChoicesProvider.class, type = EffectType.SHOW)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled in the static block before any instance is created, so the resultFormat initializer
	 * can read element 0.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getCategoryReportByYear"));
		// Ascending priority order decides the default: if an extension mapper for
		// getCategoryReportByYear has a lower priority value than the raw-body mapper, it becomes
		// element 0.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetCategoryReportByYearNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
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
		builder.setPath("/categories/{id}/reports/year/{year}");

		// The parameter names match the {id} and {year} placeholders in the path. There are no
		// query parameters, so these two segments are all the request carries besides the chosen
		// mapper.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		builder.addParam(new Param(ParamType.PATH, "year", year));

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
