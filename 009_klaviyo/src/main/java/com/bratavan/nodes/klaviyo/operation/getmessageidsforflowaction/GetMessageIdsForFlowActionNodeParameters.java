/*
 * Holds the dialog settings for the flow-action message-ID request and turns them into request
 * parameters. validate() checks the required ID, revision and result format. Four optional query
 * values (filter, page cursor, page size and sort) each sit behind a boolean flag. Each flag both
 * shows its field in the dialog and decides in getRequestParams() whether the value is sent. The
 * static MAPPERS list feeds the Result Format choices and the response mapper, and the static
 * SORT_VALUES array feeds the Sort choices.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforflowaction;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetMessageIdsForFlowActionNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Returns the fixed SORT_VALUES array as a list; each sortable field appears both plain and
	 * with a leading minus.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(final NodeParametersInput context) {
			return Arrays.asList(SORT_VALUES);
		}
	}

	/**
	 * Starts as null; both the non-empty widget check and validate() require a value before a
	 * request is built.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * FilterEnabledRef exposes this flag to the Filter field's show condition. The same flag also
	 * decides in getRequestParams() whether the filter query value is sent.
	 */
	@Widget(title = "Set Filter", description = """
			Enable to set the optional field <b>Filter</b>""")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	/**
	 * Marker type that links the Set Filter checkbox to the Filter field's SHOW effect.
	 */
	private static final class FilterEnabledRef implements BooleanReference {}

	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>\
			Allowed field(s)/operator(s):<br/>\
			<tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/>\
			<tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/>\
			<tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	/**
	 * Follows the same pattern as Set Filter: the flag shows Page[cursor] and decides whether
	 * page[cursor] is sent.
	 */
	@Widget(title = "Set Page[cursor]", description = """
			Enable to set the optional field <b>Page[cursor]</b>""")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {}

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Follows the same pattern: the flag shows Page[size] and decides whether page[size] is sent.
	 */
	@Widget(title = "Set Page[size]", description = """
			Enable to set the optional field <b>Page[size]</b>""")
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {}

	@Widget(title = "Page[size]", description = """
			Default: 50. Min: 1. Max: 50.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 50;

	/**
	 * Supplies the lower bound of 1 to the number widget.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override public double getMin() { return 1; }
	}

	/**
	 * Supplies the upper bound of 50 to the number widget.
	 */
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override public double getMax() { return 50; }
	}

	/**
	 * Follows the same pattern: the flag shows Sort and decides whether the sort query value is
	 * sent.
	 */
	@Widget(title = "Set Sort", description = """
			Enable to set the optional field <b>Sort</b>""")
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;

	private static final class SortEnabledRef implements BooleanReference {}

	@Widget(title = "Sort", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];
	/**
	 * Serves as the single source both for the dropdown choices and for the default sort value.
	 */
	private static final String[] SORT_VALUES = new String[] {
		"created", "-created", "id", "-id", "name", "-name", "updated", "-updated"
	};

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(GetMessageIdsForFlowActionNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class GetMessageIdsForFlowActionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * The dialog offers the formats in this list's order, and index 0 becomes the default format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// TABLE column results
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
				.build());

		// raw response
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
					.build());

		// extensions
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_message_ids_for_flow_action"));

		// List.sort is stable, so mappers with equal priority keep the order they were added in:
		// table, raw, then extensions.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// The checks run in field order, so only the first missing required value is reported; the
		// optional fields are not checked here.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/flow-actions/{id}/relationships/flow-messages");
		// The parameter name matches the {id} placeholder in the path set above.
		builder.addParam(new Param(ParamType.PATH, "id", this.id));

		// Each optional value is added only when its flag is on, so a disabled field's value is
		// never sent. For example, with only Set Sort on and sort set to -created, the only query
		// value is sort=-created.
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		if (pageSizeEnabled) {
			// pageSize is passed as an int, unlike the string values of the other optional
			// parameters.
			builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
		}
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}

		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the saved Result Format identifier so that the matching entry in MAPPERS handles
		// the response.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);

		return builder.build();
	}

}
