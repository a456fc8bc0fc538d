/*
 * Holds the dialog settings for the node and turns them into a description of an HTTP request. A
 * required job ID and revision header feed a GET on the job path. Three optional lists (job
 * fields, category fields, include) become repeated query parameters only while their toggles are
 * on, and the same toggles show or hide those lists in the dialog through boolean references. Each
 * list is saved as a plain string array by its own persistor. One static list of response mappers,
 * sorted by priority, supplies both the Result Format choices and the mapper picked when the
 * request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjob;

import static java.util.Arrays.asList;
import static java.util.Comparator.comparing;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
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

final class GetBulkCreateCategoriesJobNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Starts as null, so a fresh node fails validate until an ID is entered, and the dialog also
	 * rejects an empty value. The value fills the {job_id} placeholder of the request path.
	 */
	@Widget(title = "Job Id", description = """
			ID of the job to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String jobId = null;

	/* non-required (optional) field to trigger hiding of dependent field */
	@Widget(title = "Set Fields[catalog Category Bulk Create Job]", //
			description = "Enable to set the optional field <b>Fields[catalog Category Bulk Create Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkCreateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryBulkCreateJobEnabled = false;

	/**
	 * Shown only while the toggle above is true. It starts with one entry holding the first
	 * allowed value, "completed_at". The array is still saved when the toggle is off, but
	 * getRequestParams sends nothing from it.
	 */
	@Widget(title = "Fields[catalog Category Bulk Create Job]", //
			description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryBulkCreateJobEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Category_Bulk_Create_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Create_Job[] fieldsCatalogCategoryBulkCreateJob = {
			new Fields_Catalog_Category_Bulk_Create_Job(Fields_Catalog_Category_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Values offered in each entry's dropdown. Element 0 is also the default entry for new nodes
	 * and for settings without this key, so reordering the array changes that default.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES = new String[] { //
			"completed_at", //
			"completed_count", //
			"created_at", //
			"errors", //
			"expires_at", //
			"failed_count", //
			"id", //
			"status", //
			"total_count" //
	};

	/* non-required (optional) field to trigger hiding of dependent field */
	@Widget(title = "Set Fields[catalog Category]", //
			description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
	@ValueReference(FieldsCatalogCategoryEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryEnabled = false;

	/**
	 * Works like the job fields list but is gated by its own toggle. The default entry is
	 * "external_id", element 0 of the array below.
	 */
	@Widget(title = "Fields[catalog Category]", //
			description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_CategoryPersistor.class)
	Fields_Catalog_Category[] fieldsCatalogCategory = {
			new Fields_Catalog_Category(Fields_Catalog_CategoryPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Choices for category sparse fields; element 0 is the default entry.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[] { //
			"external_id", //
			"id", //
			"name", //
			"updated" //
	};

	/* non-required (optional) field to trigger hiding of dependent field */
	@Widget(title = "Set Include", //
			description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	/**
	 * Gated by its toggle like the lists above. It defaults to one "categories" entry, the only
	 * allowed value.
	 */
	@Widget(title = "Include", //
			description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	Include[] include = { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Only one allowed value, so extra entries can only repeat "categories".
	 */
	private static final String[] INCLUDE_VALUES = new String[] { //
			"categories" //
	};

	/**
	 * Sent as the revision header on every request. The dialog and validate both reject an empty
	 * value.
	 */
	@Widget(title = "Revision", //
			description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier, not the mapper itself. Static initialization finishes before any
	 * instance exists, so MAPPERS.get(0) here is the first mapper after the priority sort. Loading
	 * goes through ResponseMapperMigration.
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
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(GetBulkCreateCategoriesJobNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	/**
	 * Returns the same shared list that getRequestParams picks from, so every identifier the
	 * dialog offers can be resolved there.
	 */
	private static final class GetBulkCreateCategoriesJobNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	/**
	 * Static initializers run in textual order, so this declaration must come before the static
	 * block that fills and sorts it.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		// The shift spec copies type, id, attributes, relationships and links from the response's
		// data object into cells 0 to 4 of a single row. The five body columns below must stay in
		// that same order: Type and Id are string cells and the other three are JSON cells.
		var mapper = new TransformToTableMapper.Builder() //
	    		.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator(
						"Type",
						StringCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Id",
						StringCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Attributes",
						JSONCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Relationships",
						JSONCellFactory.TYPE)
					.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Links",
						JSONCellFactory.TYPE)
					.createSpec())
			.build();
		MAPPERS.add(mapper);
		// Second built-in choice: the raw response with its body.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
			.build());
		// Adds any extension mappers registered for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_categories_job"));
		// Orders by ascending priority. The first element becomes the default resultFormat, so an
		// extension mapper with a lower priority than the built-ins would become the default.
		MAPPERS.sort(comparing(ResponseMapper::priority));
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Null and empty count as missing. The checks stop at the first failure, so if both the
		// job ID and the revision are empty, only the Job Id message is reported.
		if (jobId == null || jobId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Job Id” is required.");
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
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-category-bulk-create-jobs/{job_id}");
		// The path parameter replaces {job_id} in the template above.
		builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
		// Each entry adds its own query parameter under the same name, so entries "id" and
		// "status" give two fields[catalog-category-bulk-create-job] parameters. Duplicate entries
		// are sent as duplicates.
		if (fieldsCatalogCategoryBulkCreateJobEnabled) {
			Arrays.stream(fieldsCatalogCategoryBulkCreateJob).forEach(f -> //
			builder.addParam(//
					new Param(ParamType.QUERY, "fields[catalog-category-bulk-create-job]", f.text)//
			));
		}
		if (fieldsCatalogCategoryEnabled) {
			Arrays.stream(fieldsCatalogCategory).forEach(f -> //
			builder.addParam(//
					new Param(ParamType.QUERY, "fields[catalog-category]", f.text)//
			));
		}
		if (includeEnabled) {
			Arrays.stream(include).forEach(f -> //
			builder.addParam(//
					new Param(ParamType.QUERY, "include", f.text)//
			));
		}
		// The revision goes out as a header, not a query parameter.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// A GET carries no body, and the expected response type is the JSON:API media type.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Resolves the stored identifier against the same list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	private static final class FieldsCatalogCategoryBulkCreateJobEnabledRef implements BooleanReference {
	}

	/**
	 * Marker linking the include toggle to its list's visibility.
	 */
	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * Marker linking the category fields toggle to its list's visibility.
	 */
	private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
	}

	/**
	 * Saves the list as a flat string array under CONFIG_KEY and rebuilds entries from it on load.
	 * If the key is missing, load returns one entry holding the default value, the same as the
	 * field initializer.
	 */
	private static final class Fields_Catalog_Category_Bulk_Create_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Create_Job[]> {

		/**
		 * Reads element 0 of the outer value array, so it follows any reordering of that array.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES[0];

		static final String CONFIG_KEY = "fieldsCatalogCategoryBulkCreateJob";

		@Override
		public Fields_Catalog_Category_Bulk_Create_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays //
					.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Catalog_Category_Bulk_Create_Job::new) //
					.toArray(Fields_Catalog_Category_Bulk_Create_Job[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Category_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays //
					.stream(obj) //
					.map(p -> p.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Names the one settings key this persistor owns.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One list entry. Its text is both the saved value and the query parameter value that gets
	 * sent.
	 */
	static final class Fields_Catalog_Category_Bulk_Create_Job implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Create_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Category_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final NodeParametersInput context) {
				return asList(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES);
			}
		}

		Fields_Catalog_Category_Bulk_Create_Job() {
			/* default constructor required for classes implementing WidgetGroup */ }

		/**
		 * Used by the field initializer and by the persistor's load to wrap each stored string.
		 */
		Fields_Catalog_Category_Bulk_Create_Job(String text) {
			this.text = text;
		}
	}

	/**
	 * Same load and save scheme as the job fields persistor, under the key
	 * "fieldsCatalogCategory". A missing key gives one "external_id" entry.
	 */
	private static final class Fields_Catalog_CategoryPersistor implements NodeParametersPersistor<Fields_Catalog_Category[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_VALUES[0];

		static final String CONFIG_KEY = "fieldsCatalogCategory";

		@Override
		public Fields_Catalog_Category[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays //
					.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Fields_Catalog_Category::new) //
					.toArray(Fields_Catalog_Category[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays //
					.stream(obj) //
					.map(p -> p.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One category field entry; its text is what gets saved and sent.
	 */
	static final class Fields_Catalog_Category implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final NodeParametersInput context) {
				return asList(FIELDS_CATALOG_CATEGORY_VALUES);
			}
		}

		Fields_Catalog_Category() {
			/* default constructor required for classes implementing WidgetGroup */ }

		/**
		 * Wraps a stored or default string when the list is loaded or initialized.
		 */
		Fields_Catalog_Category(String text) {
			this.text = text;
		}
	}

	/**
	 * Same scheme under the key "include". A missing key gives one "categories" entry.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays //
					.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })) //
					.map(Include::new) //
					.toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays //
					.stream(obj) //
					.map(p -> p.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One include entry. Its dropdown offers only "categories".
	 */
	static final class Include implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			public List<String> choices(final NodeParametersInput context) {
				return asList(INCLUDE_VALUES);
			}
		}

		Include() {
			/* default constructor required for classes implementing WidgetGroup */ }

		/**
		 * Wraps a stored or default string during load or field initialization.
		 */
		Include(String text) {
			this.text = text;
		}
	}
}
