/*
 * Holds the dialog settings for one GET request and turns them into HttpRequestParams. Each
 * optional query parameter is paired with a boolean toggle, whose BooleanReference drives an
 * Effect that shows the value widget only while the toggle is on, and getRequestParams adds the
 * parameter only when the toggle is true. The fields selection is saved as a plain string array
 * through a custom persistor. resultFormat names one ResponseMapper from the static MAPPERS list.
 * validate checks the two required values, and getRequestParams then sets the method, path, query
 * parameters, revision header and the chosen mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetBulkUpdateCatalogItemsJobsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * loadDefaultIfAbsent lets settings saved without this key load as false instead of failing.
	 */
	@Widget(title = "Set Fields[catalog Item Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Update Job]</b>")
	@ValueReference(FieldsCatalogItemBulkUpdateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogItemBulkUpdateJobEnabled = false;

	private static final class FieldsCatalogItemBulkUpdateJobEnabledRef implements BooleanReference {
	}

	/**
	 * Each element becomes its own query parameter with the same name, so selecting "id" and
	 * "status" sends two fields[catalog-item-bulk-update-job] parameters; the default is a single
	 * element holding the first allowed value.
	 */
	@Widget(title = "Fields[catalog Item Bulk Update Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogItemBulkUpdateJobEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Item_Bulk_Update_JobPersistor.class)
	Fields_Catalog_Item_Bulk_Update_Job[] fieldsCatalogItemBulkUpdateJob = {
			new Fields_Catalog_Item_Bulk_Update_Job(Fields_Catalog_Item_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Choices offered in every row's dropdown; index 0 is also the default element, so reordering
	 * this array changes the default for new nodes and for settings that lack the key.
	 */
	private static final String[] FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES = { "completed_at", "completed_count",
			"created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count" };

	/**
	 * Flattens the wrapper array to one string array under CONFIG_KEY, so saved settings hold
	 * plain strings rather than nested groups.
	 */
	private static final class Fields_Catalog_Item_Bulk_Update_JobPersistor implements
			NodeParametersPersistor<Fields_Catalog_Item_Bulk_Update_Job[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogItemBulkUpdateJob";

		@Override
		public Fields_Catalog_Item_Bulk_Update_Job[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			// When CONFIG_KEY is absent, the default argument yields a one-element array, which
			// loads as a single row holding "completed_at".
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Catalog_Item_Bulk_Update_Job::new).toArray(Fields_Catalog_Item_Bulk_Update_Job[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Item_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework can map the setting
			// to its config path.
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one array element so the dialog can show a dropdown per row; text stays null until it
	 * is set.
	 */
	static final class Fields_Catalog_Item_Bulk_Update_Job implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Item_Bulk_Update_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Item_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Ignores the context and returns a fixed-size list view over the shared values
				// array.
				return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES);
			}
		}

		Fields_Catalog_Item_Bulk_Update_Job() {
		}

		Fields_Catalog_Item_Bulk_Update_Job(final String text) {
			this.text = text;
		}
	}

	/**
	 * Toggle for the filter query parameter; it loads as false when the key is missing.
	 */
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Sent unchanged as the filter query value; this class does no syntax check on it.
	 */
	@Widget(title = "Filter", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
	String filter = null;

	/**
	 * Toggle for the page[cursor] query parameter; it loads as false when the key is missing.
	 */
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * Sent unchanged as the page[cursor] query value, and only while pageCursorEnabled is true.
	 */
	@Widget(title = "Page[cursor]", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	String pageCursor = null;

	/**
	 * The not-empty validation blocks empty input in the dialog, and validate repeats the check
	 * for settings that arrive without the dialog.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
			minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier rather than a mapper object; the default is whichever mapper
	 * sorts first by priority.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
				<li><b>Attributes:</b> </li>
				<li><b>Relationships:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(GetBulkUpdateCatalogItemsJobsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Supplies MAPPERS to the shared choices provider, so the dropdown lists exactly these
	 * mappers.
	 */
	private static final class GetBulkUpdateCatalogItemsJobsNodeParametersResponseMapperChoicesProvider
			extends ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled once in the static block below and shared by every instance.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift walks each element of the response's data array, and [#2] takes the
		// position of the element matched by "*"; data[1].id therefore lands in rows[1][1]. The
		// five targets 0 to 4 line up with the five body columns in the order they are added.
		MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
				"""
				[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","relationships":"rows[#2][3]","links":"rows[#2][4]"}}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
		// Fallback mapper that keeps the response body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any mappers registered elsewhere for this operation id.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_update_catalog_items_jobs"));
		// Ascending sort, so MAPPERS.get(0), the default result format, has the lowest priority
		// value; the sort is stable, so mappers with equal priority keep the order in which they
		// were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Guards against a saved empty revision, because the header is always sent.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-item-bulk-update-jobs");
		// Every array element is sent, including duplicates; the array's order sets the order of
		// the parameters.
		if (fieldsCatalogItemBulkUpdateJobEnabled) {
			Arrays.stream(fieldsCatalogItemBulkUpdateJob) //
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item-bulk-update-job]", value.text)));
		}
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		// Unlike the optional parameters, revision is added on every request as a header.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// No request body is built for this GET.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Resolves resultFormat against the same MAPPERS list that the dropdown shows.
		builder.pickResponseMapper(GetBulkUpdateCatalogItemsJobsNodeParameters.MAPPERS, resultFormat);
		return builder.build();
	}
}
