/*
 * Holds the dialog settings for the review-values-reports GET request and turns them into request
 * parameters. Each optional query parameter has a boolean toggle whose ValueReference drives a
 * SHOW effect, so its input appears only when enabled, and getRequestParams adds that parameter
 * only when the toggle is true. validate rejects null or empty required strings. One static list
 * of response mappers, sorted by priority, supplies both the Result Format choices and the mapper
 * picked by identifier when the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviewvaluesreports;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetClientReviewValuesReportsNodeParameters implements HttpRequestNodeParameters {

	private static final class TimeframeChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			// Arrays.asList returns a fixed-size view of the shared static array rather than a new
			// list.
			return Arrays.asList(TIMEFRAME_VALUES);
		}
	}

	private static final class Group_ByChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(GROUP_BY_VALUES);
		}
	}

	/**
	 * Stores the whole array of wrapper objects under a single key as a flat string array, rather
	 * than as one settings entry per element.
	 */
	private static final class Fields_Review_Values_ReportPersistor implements NodeParametersPersistor<Fields_Review_Values_Report[]> {
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_REVIEW_VALUES_REPORT_VALUES[0];
		static final String CONFIG_KEY = "fieldsReviewValuesReport";

		@Override
		public Fields_Review_Values_Report[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, getStringArray returns the given default, so loading yields
			// a one-element array holding "id", the first allowed value.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
					.map(Fields_Review_Values_Report::new) //
					.toArray(Fields_Review_Values_Report[]::new);
		}

		@Override
		public void save(final Fields_Review_Values_Report[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework can map that setting
			// to this field.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Wraps one string so the array widget can render each chosen field name as its own row with a
	 * choice dropdown; the no-argument constructor leaves text null.
	 */
	static final class Fields_Review_Values_Report implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Review_Values_ReportChoicesProvider.class)
		String text;

		private static final class Fields_Review_Values_ReportChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_REVIEW_VALUES_REPORT_VALUES);
			}
		}

		Fields_Review_Values_Report() {
		}

		Fields_Review_Values_Report(final String text) {
			this.text = text;
		}
	}

	/**
	 * Required: the dialog enforces non-empty text, and validate checks it again. With
	 * loadDefaultIfAbsent, settings saved without this key load the field default instead of
	 * failing.
	 */
	@Widget(title = "Company Id", description = """
			Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String companyId;

	/**
	 * Off by default, so the fields query parameter is left out unless the user enables it.
	 */
	@Widget(title = "Set Fields[review Values Report]", description = "Enable to set the optional field <b>Fields[review Values Report]</b>")
	@ValueReference(FieldsReviewValuesReportEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsReviewValuesReportEnabled = false;

	private static final class FieldsReviewValuesReportEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[review Values Report]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Effect(predicate = FieldsReviewValuesReportEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(addButtonText = "Add", elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE)
	@Persistor(Fields_Review_Values_ReportPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	Fields_Review_Values_Report[] fieldsReviewValuesReport = new Fields_Review_Values_Report[] {
			new Fields_Review_Values_Report(Fields_Review_Values_ReportPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Index 0 supplies the persistor's default element, so reordering this array changes that
	 * default.
	 */
	private static final String[] FIELDS_REVIEW_VALUES_REPORT_VALUES = { "id", "results" };

	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Free text with no validation; it is sent verbatim, and only when its toggle is on.
	 */
	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>product_external_ids</tt>: <tt>any</tt>, <tt>equals</tt>
			""")
	@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String filter;

	@Widget(title = "Group By", description = """
			group by value for this report
			""")
	@ChoicesProvider(Group_ByChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String groupBy = GROUP_BY_VALUES[0];

	private static final String[] GROUP_BY_VALUES = { "company_id", "product_id" };

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String pageCursor;

	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[size]", description = """
			Default: 20. Min: 1. Max: 100.
			""")
	@Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	int pageSize = 20;

	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

		@Override
		public double getMin() {
			return 1;
		}
	}

	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

		@Override
		public double getMax() {
			return 100;
		}
	}

	/**
	 * Required and passed unchanged to the statistics query parameter; no format is checked beyond
	 * being non-empty.
	 */
	@Widget(title = "Statistics", description = """
			list of statistics to calculate for this report
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String statistics;

	@Widget(title = "Timeframe", description = """
			timeframe window for value report
			""")
	@ChoicesProvider(TimeframeChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String timeframe = TIMEFRAME_VALUES[0];

	/**
	 * Element 0, "all_time", is the field default, so the order here matters.
	 */
	private static final String[] TIMEFRAME_VALUES = { "all_time", "last_30_days", "last_365_days", "last_90_days" };

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2026-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The unique identifier for the reviews values report</li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(GetClientReviewValuesReportsNodeParametersResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift sends each element of the response data array to a row. For element i,
		// type goes to rows[i][0], id to rows[i][1], attributes to rows[i][2] and links to
		// rows[i][3]. For example, the id of the second element lands in rows[1][1], the "Id"
		// column. The column specs below must follow this index order.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
		// Returns the unparsed response body in one row, matching the Raw Response description.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_client_review_values_reports"));
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Exposes the same list that getRequestParams searches, so every identifier offered in the
	 * dialog can be found again at request time.
	 */
	private static final class GetClientReviewValuesReportsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		if (companyId == null || companyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Company Id” is required.");
		}
		if (groupBy == null || groupBy.isEmpty()) {
			throw new InvalidSettingsException("Value for “Group By” is required.");
		}
		if (statistics == null || statistics.isEmpty()) {
			throw new InvalidSettingsException("Value for “Statistics” is required.");
		}
		if (timeframe == null || timeframe.isEmpty()) {
			throw new InvalidSettingsException("Value for “Timeframe” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Parameters are added in this fixed order, and required ones (company_id, group_by,
		// statistics, timeframe, revision) are added unconditionally.
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/client/review-values-reports");
		builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));
		if (fieldsReviewValuesReportEnabled) {
			// Example: with the toggle on and elements ["id", "results"], two parameters named
			// fields[review-values-report] are added, one with value id and one with value
			// results.
			Arrays.stream(fieldsReviewValuesReport)
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[review-values-report]", value.text)));
		}
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		builder.addParam(new Param(ParamType.QUERY, "group_by", groupBy));
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		builder.addParam(new Param(ParamType.QUERY, "statistics", statistics));
		builder.addParam(new Param(ParamType.QUERY, "timeframe", timeframe));
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// GET carries no body; the response is expected as JSON:API media type.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Selects from MAPPERS the mapper whose identifier matches resultFormat; it then shapes
		// the output table.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
