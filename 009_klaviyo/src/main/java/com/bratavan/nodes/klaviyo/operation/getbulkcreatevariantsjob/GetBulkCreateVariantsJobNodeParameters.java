/*
 * Holds the settings for a GET request that reads one catalog variant bulk create job, and turns
 * them into request parameters. The settings are a required job id, a revision header, and a
 * result format chosen from a sorted list of response mappers. There are also three optional
 * multi-value query lists, each shown only while its boolean toggle is on. Each list is saved by
 * its own persistor as a flat string array under a fixed key. validate rejects empty required
 * values, and getRequestParams assembles the path, query and header params and hands over the
 * mapper choice.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjob;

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

/**
 * Node parameters for the Get Bulk Create Variants Job node.
 */
final class GetBulkCreateVariantsJobNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Defaults to null, so a new node fails validate until an id is entered. loadDefaultIfAbsent
	 * lets settings that lack this key load with that null default instead of failing.
	 */
	@Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String jobId = null;

	/**
	 * Only gates sending: the list below is kept when this is off, but getRequestParams ignores
	 * it.
	 */
	@Widget(title = "Set Fields[catalog Variant Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Create Job]</b>")
	@ValueReference(FieldsCatalogVariantBulkCreateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantBulkCreateJobEnabled = false;

	private static final class FieldsCatalogVariantBulkCreateJobEnabledRef implements BooleanReference {}

	/**
	 * Starts with one element set to the first allowed value, the same value the persistor loads
	 * when the key is missing.
	 */
	@Widget(title = "Fields[catalog Variant Bulk Create Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantBulkCreateJobEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Variant_Bulk_Create_JobPersistor.class)
	Fields_Catalog_Variant_Bulk_Create_Job[] fieldsCatalogVariantBulkCreateJob = new Fields_Catalog_Variant_Bulk_Create_Job[]{
		new Fields_Catalog_Variant_Bulk_Create_Job(Fields_Catalog_Variant_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)
	};

	/**
	 * Choices offered for every list element. Entry 0 is also the default element, so reordering
	 * this array changes the default for new nodes and for old settings without this key.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES = {
		"completed_at",
		"completed_count",
		"created_at",
		"errors",
		"expires_at",
		"failed_count",
		"id",
		"status",
		"total_count"
	};

	/**
	 * Wraps one string so the array widget can render each element as its own dropdown row.
	 */
	static final class Fields_Catalog_Variant_Bulk_Create_Job implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES);
			}
		}

		Fields_Catalog_Variant_Bulk_Create_Job() { }

		Fields_Catalog_Variant_Bulk_Create_Job(String text) {
			this.text = text;
		}
	}

	/**
	 * Maps the element array to and from a flat string array under CONFIG_KEY. For example, rows
	 * "id" and "status" are saved as {"id", "status"}.
	 */
	private static final class Fields_Catalog_Variant_Bulk_Create_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Variant_Bulk_Create_Job[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogVariantBulkCreateJob";

		@Override
		public Fields_Catalog_Variant_Bulk_Create_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key loads as a one-element list holding DEFAULT_ELEMENT_VALUE. A stored
			// empty array loads as an empty list, so no query param is sent even with the toggle
			// on.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
							.map(Fields_Catalog_Variant_Bulk_Create_Job::new)
							.toArray(Fields_Catalog_Variant_Bulk_Create_Job[]::new);
		}

		@Override
		public void save(Fields_Catalog_Variant_Bulk_Create_Job[] obj, NodeSettingsWO settings) {
			// Keeps element order, and saves duplicate rows as separate entries.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);

		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the one settings path this persistor writes, so the framework can address
			// the whole list by that key.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Same toggle-and-list pattern as above, here for the fields[catalog-variant] query parameter.
	 */
	@Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
	@ValueReference(FieldsCatalogVariantEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogVariantEnabled = false;

	private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {}

	@Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_VariantPersistor.class)
	Fields_Catalog_Variant[] fieldsCatalogVariant = new Fields_Catalog_Variant[]{
		new Fields_Catalog_Variant(Fields_Catalog_VariantPersistor.DEFAULT_ELEMENT_VALUE)
	};

	/**
	 * Entry 0, "created", becomes the default element through Fields_Catalog_VariantPersistor.
	 */
	private static final String[] FIELDS_CATALOG_VARIANT_VALUES = {
		"created",
		"custom_metadata",
		"description",
		"external_id",
		"id",
		"image_full_url",
		"image_thumbnail_url",
		"images",
		"inventory_policy",
		"inventory_quantity",
		"price",
		"published",
		"sku",
		"title",
		"updated",
		"url"
	};

	static final class Fields_Catalog_Variant implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_VariantChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
			}
		}

		Fields_Catalog_Variant() { }

		Fields_Catalog_Variant(String text) {
			this.text = text;
		}
	}

	/**
	 * Same load and save behavior as the job fields persistor, under the key
	 * "fieldsCatalogVariant".
	 */
	private static final class Fields_Catalog_VariantPersistor implements NodeParametersPersistor<Fields_Catalog_Variant[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_VARIANT_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogVariant";

		@Override
		public Fields_Catalog_Variant[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
							.map(Fields_Catalog_Variant::new)
							.toArray(Fields_Catalog_Variant[]::new);
		}

		@Override
		public void save(Fields_Catalog_Variant[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);

		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Same pattern again, for the include query parameter.
	 */
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {}

	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	Include[] include = new Include[]{ new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Has only one choice, so every row of the include list holds "variants"; extra rows just
	 * repeat it.
	 */
	private static final String[] INCLUDE_VALUES = {
		"variants"
	};

	static final class Include implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		Include() { }

		Include(String text) {
			this.text = text;
		}
	}

	/**
	 * Missing key loads as {"variants"}, matching the field initializer.
	 */
	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
							.map(Include::new)
							.toArray(Include[]::new);
		}

		@Override
		public void save(Include[] obj, NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);

		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * Sent as the revision request header. validate only checks that it is non-empty, not that it
	 * follows the described format.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Holds the identifier of one entry of MAPPERS. The default is the first mapper after sorting
	 * by priority. The static list is filled when the class loads, before any instance runs this
	 * initializer, so reading it here works even though it is declared below.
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
	@ChoicesProvider(GetBulkCreateVariantsJobNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared by all instances; it feeds both the Result Format choices and the mapper selection in
	 * getRequestParams.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
		// data.links into cells 0 to 4 of row 0. Those indices must stay aligned with the
		// addBodyColumn calls, which declare the columns in the same order. For example, data.id
		// lands in rows[0][1], the Id string column.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		// Raw-response mapper that keeps the body; it backs the Raw Response format described
		// above.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		// Appends any extension mappers registered for this operation id, so the list can hold
		// more than these two.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_create_variants_job"));
		// Sorting fixes both the dropdown order and the default resultFormat. List.sort is stable,
		// so mappers with equal priority keep the order in which they were added.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Lets the shared choices provider build the Result Format options from this node's MAPPERS.
	 */
	private static final class GetBulkCreateVariantsJobNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks only for null or empty, so a job id made of spaces passes here.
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
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/catalog-variant-bulk-create-jobs/{job_id}");
		// The param name matches the {job_id} placeholder in the path set just above.
		builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
		// Each list element becomes its own query param with the same name. For example, rows "id"
		// and "status" add fields[catalog-variant-bulk-create-job]=id and a second one with
		// status. When the toggle is off, nothing is added, whatever the list holds.
		if (fieldsCatalogVariantBulkCreateJobEnabled) {
			Arrays.stream(fieldsCatalogVariantBulkCreateJob).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant-bulk-create-job]", value.text)));
		}
		if (fieldsCatalogVariantEnabled) {
			Arrays.stream(fieldsCatalogVariant).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-variant]", value.text)));
		}
		if (includeEnabled) {
			Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
		}
		// Always sent, because validate has already required a non-empty revision.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		// The GET request carries no body.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Gives the builder the full mapper list along with the selected identifier, so the
		// response is mapped in the format the user chose.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
