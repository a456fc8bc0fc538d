/*
 * Holds the dialog settings for the bulk-delete-jobs request and turns them into HTTP request
 * parameters. Each optional query parameter pairs a boolean toggle with a value field; the
 * toggle's BooleanReference drives an Effect that shows the value widget only while the toggle is
 * set. getRequestParams emits each optional parameter only when its toggle is on. The
 * sparse-fieldset list is stored as a flat string array through a custom persistor. A static,
 * priority-sorted list of response mappers supplies both the Result Format choices and the mapper
 * handed over at request time.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjobs;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Get Bulk Delete Variants Jobs (GET /api/catalog-variant-bulk-delete-jobs).
 */
@SuppressWarnings("restriction")
final class GetBulkDeleteVariantsJobsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Element of Fields[catalog Variant Bulk Delete Job].
	 */
	static final class Fields_Catalog_Variant_Bulk_Delete_Job implements WidgetGroup {

		/**
		 * Choices provider for {@link Fields_Catalog_Variant_Bulk_Delete_Job}.
		 */
		private static final class Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider
			implements StringChoicesProvider {

			/**
			 * Offers the nine fixed field names as dropdown choices; the returned fixed-size list
			 * is backed by the shared array.
			 */
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES);
			}
		}

		/**
		 * Title and description are empty; each element renders as one dropdown within the
		 * single-line array row.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider.class)
		String text;

		/**
		 * Default constructor.
		 */
		Fields_Catalog_Variant_Bulk_Delete_Job() {
			// nothing to do
		}

		/**
		 * Constructor.
		 *
		 * @param text the text
		 */
		Fields_Catalog_Variant_Bulk_Delete_Job(final String text) {
			// Used by the persistor's load to wrap each stored string, and by the field default.
			this.text = text;
		}
	}

	/**
	 * loadDefaultIfAbsent means settings saved without this key load as false instead of failing.
	 */
	@Widget(title = "Set Fields[catalog Variant Bulk Delete Job]", //
		description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Delete Job]</b>")
	@ValueReference(FieldsCatalogVariantBulkDeleteJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantBulkDeleteJobEnabled = false;

	/**
	 * Marker type that links the toggle's value to the SHOW effect on the field list.
	 */
	private static final class FieldsCatalogVariantBulkDeleteJobEnabledRef //
		implements BooleanReference {
	}

	/**
	 * Starts with one element holding the first allowed name, completed_at; once enabled, each
	 * element is sent as its own query parameter.
	 */
	@Widget(title = "Fields[catalog Variant Bulk Delete Job]", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantBulkDeleteJobEnabledRef.class, //
		type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Variant_Bulk_Delete_JobPersistor.class)
	Fields_Catalog_Variant_Bulk_Delete_Job[] fieldsCatalogVariantBulkDeleteJob = //
		{new Fields_Catalog_Variant_Bulk_Delete_Job(
			Fields_Catalog_Variant_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE)};
	/**
	 * Order matters: index 0 is the default element value for both the field initializer and the
	 * persistor's load fallback.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES = //
		{"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};

	/**
	 * Persistor for {@link Fields_Catalog_Variant_Bulk_Delete_Job}.
	 */
	private static final class Fields_Catalog_Variant_Bulk_Delete_JobPersistor
		implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Delete_Job[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogVariantBulkDeleteJob";

		@Override
		public Fields_Catalog_Variant_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
			throws InvalidSettingsException {
			// Reads the flat array stored under CONFIG_KEY. If the key is absent, it falls back to
			// a one-element array, so older settings load as [completed_at]; a stored empty array
			// loads as an empty list.
			return Arrays
				.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE})) //
				.map(Fields_Catalog_Variant_Bulk_Delete_Job::new) //
				.toArray(Fields_Catalog_Variant_Bulk_Delete_Job[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Variant_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
			// Flattens each element to its text in order, so load can rebuild the elements one to
			// one.
			final String[] stringArray =
				Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Declares the single settings key this persistor reads and writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	@Widget(title = "Set Filter", //
		description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef //
		implements BooleanReference {
	}

	/**
	 * Sent verbatim as the filter query value when enabled; this class does no syntax check on it.
	 */
	@Widget(title = "Filter", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, //
		type = Effect.EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Page[cursor]", //
		description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef //
		implements BooleanReference {
	}

	/**
	 * Copied as-is into page[cursor], so a cursor from an earlier response can be entered to
	 * request a later page.
	 */
	@Widget(title = "Page[cursor]", //
		description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, //
		type = Effect.EffectType.SHOW)
	String pageCursor = null;

	/**
	 * Sent as the revision header on every request; the widget rejects empty input and validate
	 * checks again before running.
	 */
	@Widget(title = "Revision", //
		description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier. The default is taken from MAPPERS index 0, which the static
	 * block has already filled and sorted before any instance exists, so it is the mapper with the
	 * lowest priority value.
	 */
	@Widget(title = "Result Format", //
		description = """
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
	@ChoicesProvider(GetBulkDeleteVariantsJobsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Mutable static list filled once in the static block below; the choices provider returns this
	 * same instance.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift spec turns each element of the response's data array into a row, with #2
		// taking the array index. Its type, id, attributes, relationships and links go to columns
		// 0 to 4, matching the five body columns in order; for example, data[1].id lands in
		// rows[1][1], the Id cell of the second row.
		MAPPERS.add(
			new TransformToTableMapper.Builder() //
				.useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build());
		// Raw mapper that returns the response body without table parsing.
		MAPPERS.add(
			new SimpleResponseMapper.Builder() //
				.withBody() //
				.build());
		// Adds any extension mappers matching this operation id; with zero matches, only the two
		// built-ins remain.
		MAPPERS.addAll(
			ExtensionResponseMapper.matchingOperationId("get_bulk_delete_variants_jobs"));
		// Sorting after all additions fixes both the dropdown order and the default format, so an
		// extension mapper with a lower priority value becomes the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Choices provider for {@link #resultFormat}.
	 */
	private static final class GetBulkDeleteVariantsJobsNodeParametersResponseMapperChoicesProvider
		extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared list itself rather than a copy.
			return MAPPERS;
		}
	}

	/*
	* Validation method that overrides the parent interface.
	* Allows the node to ensure that it has been configured properly
	* before it attempts to run.
	*/
	@Override
	public void validate() throws InvalidSettingsException {
		// Only null or empty is rejected; any other text passes, even if it does not follow the
		// stated date format.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		// Checks only that a value is present, not that it names one of MAPPERS.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/*
	* Returns the HttpRequestParams data structure that is constructed from the user configuration options in the
	* dialog.
	*/
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-variant-bulk-delete-jobs");

		// Each chosen name becomes a separate fields[catalog-variant-bulk-delete-job] parameter,
		// so [id, status] adds two parameters with the same name, and a repeated name is added
		// twice.
		if (fieldsCatalogVariantBulkDeleteJobEnabled) {
			Arrays.stream(fieldsCatalogVariantBulkDeleteJob).forEach(value -> builder
				.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-delete-job]", value.text)));
		}

		// A disabled toggle omits the parameter entirely, even when a value is stored.
		if (filterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "filter", filter));
		}

		if (pageCursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
		}

		// Unlike the query parameters, the revision header is added unconditionally.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Passes the same sorted list the dialog offered, together with the stored identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
