/*
 * Holds the dialog settings for a GET request that lists catalog category bulk create jobs, and
 * turns them into HTTP request parameters. Three optional query parameters (a sparse field list, a
 * filter and a page cursor) each sit behind a boolean toggle. That toggle both shows the input in
 * the dialog and decides whether getRequestParams sends the parameter, while the revision header
 * is always sent. A static, priority-sorted MAPPERS list supplies the result-format choices, the
 * default format and the mapper picked at request time, and validate rejects an empty revision or
 * result format.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjobs;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetBulkCreateCategoriesJobsNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Stores the field array as a plain string array under one settings key instead of as nested
	 * widget groups. Load and save mirror each other, so a saved list of N names reloads as N
	 * elements in the same order.
	 */
	private static final class Fields_Catalog_Category_Bulk_Create_JobPersistor
			implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Create_Job[]> {
		/**
		 * The first allowed field name, used both as the field's initial single element and as the
		 * load fallback.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES[0];

		static final String CONFIG_KEY = "fieldsCatalogCategoryBulkCreateJob";

		@Override
		public GetBulkCreateCategoriesJobsNodeParameters.Fields_Catalog_Category_Bulk_Create_Job[] load(
				NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, load returns a one-element array holding the default name
			// instead of failing.
			return Arrays
					.stream(settings.getStringArray(CONFIG_KEY,
							new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Catalog_Category_Bulk_Create_Job::new)
					.toArray(Fields_Catalog_Category_Bulk_Create_Job[]::new);
		}

		@Override
		public void save(
				GetBulkCreateCategoriesJobsNodeParameters.Fields_Catalog_Category_Bulk_Create_Job[] obj,
				NodeSettingsWO settings) {
			// Each element contributes only its text, so rows completed_at and status are saved as
			// the array {completed_at, status}.
			String[] stringArray = Arrays.stream(obj).map(elem -> elem.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);

		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the single settings path that this persistor reads and writes.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the array widget: a single string picked from the allowed field names.
	 */
	static final class Fields_Catalog_Category_Bulk_Create_Job implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Create_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Category_Bulk_Create_JobChoicesProvider
				implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				// Offers every entry of the allowed-names table as a choice, in table order.
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES);
			}
		}

		Fields_Catalog_Category_Bulk_Create_Job() {
		}

		Fields_Catalog_Category_Bulk_Create_Job(String text) {
			this.text = text;
		}
	}

	/**
	 * Toggle for the field list. Its reference drives the SHOW effect on the list, and
	 * getRequestParams checks the same flag, so a hidden list is also not sent; settings lacking
	 * this key load as false.
	 */
	@Widget(title = "Set Fields[catalog Category Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Create Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkCreateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryBulkCreateJobEnabled = false;

	private static final class FieldsCatalogCategoryBulkCreateJobEnabledRef
			implements BooleanReference {
	}

	/**
	 * Defaults to one element holding the first allowed name; the custom persistor replaces
	 * per-element storage with one string array.
	 */
	@Widget(title = "Fields[catalog Category Bulk Create Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryBulkCreateJobEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Category_Bulk_Create_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Create_Job[] fieldsCatalogCategoryBulkCreateJob = {
			new Fields_Catalog_Category_Bulk_Create_Job(
					Fields_Catalog_Category_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed sparse-field names. Index 0 is the default element, so reordering changes both the
	 * initial value and the load fallback.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES = {
			"completed_at", "completed_count", "created_at", "errors", "expires_at",
			"failed_count", "id", "status", "total_count" };

	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Sent verbatim as the filter query value whenever filterEnabled is true; its syntax is not
	 * checked here.
	 */
	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	/**
	 * Sent verbatim as the page[cursor] query value whenever pageCursorEnabled is true.
	 */
	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Sent as the revision header on every request. The dialog's non-empty check is repeated in
	 * validate.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier, defaulting to the first mapper after the priority sort. Loading
	 * this key is delegated to NodeParametersUtils.ResponseMapperMigration.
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
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetBulkCreateCategoriesJobsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once by the static block below, and shared by the choices provider, the resultFormat
	 * default and pickResponseMapper.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift turns each element of the top-level data array into the row whose number
		// is that element's index (#2). Its type, id, attributes, relationships and links go into
		// columns 0 to 4, matching the five body columns added in that order. For example,
		// data[1].id lands in rows[1][1].
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw mapper that includes the response body column.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id; the result may be empty.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_categories_jobs"));
		// Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
		// the order they were added in; the first element becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetBulkCreateCategoriesJobsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the same list instance, so the dialog lists choices in the order that
			// decides the default.
			return MAPPERS;
		}
	}

	/**
	 * Null and empty both fail; whitespace-only strings pass because only isEmpty is checked.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (!(revision != null && !revision.isEmpty())) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (!(resultFormat != null && !resultFormat.isEmpty())) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds the request in a fixed order: method and path, the optional query parameters, the
	 * header, the body type, the expected response type, then the mapper.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-category-bulk-create-jobs");
		if (fieldsCatalogCategoryBulkCreateJobEnabled) {
			// Adds one query parameter per element, all under the same name, so two selected names
			// send the key twice; an enabled but empty array adds nothing.
			Arrays.stream(fieldsCatalogCategoryBulkCreateJob).forEach(value -> builder.addParam(new Param(
					ParamType.QUERY, "fields[catalog-category-bulk-create-job]", value.text)));
		}
		if (filterEnabled) {
			// Added whenever the toggle is on, whatever the filter text holds.
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}
		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}
		// Added unconditionally, unlike the query parameters above.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET carries no request body.
		builder.setBodyType(BodyType.NONE);
		// Expects the JSON:API media type in the response.
		builder.setResponseType("application/vnd.api+json");
		// Chooses among MAPPERS using the stored resultFormat identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
