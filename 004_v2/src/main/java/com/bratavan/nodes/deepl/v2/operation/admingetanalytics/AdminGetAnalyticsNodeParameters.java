/*
 * Collects the settings for the organization analytics query and turns them into a GET request.
 * Two dates are always sent as query parameters. The optional grouping is sent only when its
 * switch is on, and the same switch shows or hides the grouping field in the dialog. The result
 * format picks one mapper from a list built once in the static block: extension mappers for this
 * operation id are added and the whole list is sorted by priority. validate requires both dates
 * and a format before getRequestParams turns the fields into the request.
 */
package com.bratavan.nodes.deepl.v2.operation.admingetanalytics;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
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
final class AdminGetAnalyticsNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Defaults to the current date at the moment the settings object is created, not at execution
	 * time.
	 */
	@Widget(
		title = "Start Date",
		description = "Start date for the usage report (ISO 8601 date format).\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	LocalDate startDate = LocalDate.now();
	
	@Widget(
		title = "End Date",
		description = "End date for the usage report (ISO 8601 date format).\n"
	)
	@Migrate(loadDefaultIfAbsent = true)
	LocalDate endDate = LocalDate.now();
	
	/**
	 * This switch controls both whether Group By is shown and whether it is sent. The reference
	 * drives the SHOW effect on the field below, and getRequestParams adds group_by only while the
	 * switch is true.
	 */
	@Widget(
		title = "Set Group By",
		description = "Enable to set the optional field <b>Group By</b>"
	)
	@ValueReference(GroupByEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean groupByEnabled = false;
	private static final class GroupByEnabledRef implements BooleanReference {}
	
	/**
	 * Defaults to key, the first entry of GROUP_BY_VALUES. The value is kept while the field is
	 * hidden, but it is not sent then.
	 */
	@Widget(
		title = "Group By",
		description = """
				<p>Optional parameter to group usage statistics. Possible values:</p>
			<ul>
			<li><tt>key</tt> - Group by API key</li>
			<li><tt>key_and_day</tt> - Group by API key and usage date</li>
			</ul>
			"""
	)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = GroupByEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(Group_ByChoicesProvider.class)
	String groupBy = GROUP_BY_VALUES[0];
	private static final String[] GROUP_BY_VALUES = {
			"key",
			"key_and_day"
	};
	/**
	 * Offers exactly the two literal API values; Arrays.asList returns a fixed-size view backed by
	 * the static array.
	 */
	private static final class Group_ByChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(GROUP_BY_VALUES);
		}
	}
	
	/**
	 * The default is the identifier of the lowest-priority mapper, because the static block has
	 * already sorted MAPPERS before any instance field is initialized.
	 */
	@Widget(
		title = "Result Format",
		description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Total Usage:</b> Breakdown of character usage by category.</li>
				<li><b>Start Date:</b> Start date of the usage report period.</li>
				<li><b>End Date:</b> End date of the usage report period.</li>
				<li><b>Group By:</b> The grouping method used, if any.</li>
				<li><b>Key Usages:</b> Usage statistics grouped by key. Present when group_by='key'.</li>
				<li><b>Key and Day Usages:</b> Usage statistics grouped by key and day. Present when group_by='key_and_day'.</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
				<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
			</ul>
			"""
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AdminGetAnalyticsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	/**
	 * Returns the same list that getRequestParams searches, so the dropdown choices and the mapper
	 * lookup stay in step.
	 */
	private static final class AdminGetAnalyticsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec descends into the usage_report object and copies its six fields into row
		// 0, with column indices following the addBodyColumn order. For example, start_date lands
		// at rows[0][1] and fills Start Date as a zoned date-time cell, while the nested usage
		// breakdowns stay JSON cells.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"usage_report\":{\"total_usage\":\"rows[0][0]\",\"start_date\":\"rows[0][1]\",\"end_date\":\"rows[0][2]\",\"group_by\":\"rows[0][3]\",\"key_usages\":\"rows[0][4]\",\"key_and_day_usages\":\"rows[0][5]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Total Usage", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Start Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("End Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Group By", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Key Usages", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Key and Day Usages", JSONCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("adminGetAnalytics"));
		// Sorting after the extension mappers are added lets an extension with a lower priority
		// value become the first entry and so the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Both dates are required query parameters, so a null in either one is rejected with a
		// message that names the field.
		if (startDate == null) {
			throw new InvalidSettingsException("Value for “Start Date” is required.");
		}
		if (endDate == null) {
			throw new InvalidSettingsException("Value for “End Date” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder requestParamsBuilder = new HttpRequestParams.Builder();
		requestParamsBuilder.setMethod("GET");
		requestParamsBuilder.setPath("/v2/admin/analytics");
		// The dates are handed over as LocalDate objects, and turning them into query text is left
		// to Param.
		requestParamsBuilder.addParam(new Param(ParamType.QUERY, "start_date", startDate));
		requestParamsBuilder.addParam(new Param(ParamType.QUERY, "end_date", endDate));
		// With the switch off, group_by is left out of the request even though groupBy still holds
		// a value.
		if (groupByEnabled) {
			requestParamsBuilder.addParam(new Param(ParamType.QUERY, "group_by", groupBy));
		}
		// This GET request carries no payload, so the body type is NONE.
		requestParamsBuilder.setBodyType(BodyType.NONE);
		requestParamsBuilder.setResponseType("application/json");
		// set response mapper
		requestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return requestParamsBuilder.build();
	}

}
