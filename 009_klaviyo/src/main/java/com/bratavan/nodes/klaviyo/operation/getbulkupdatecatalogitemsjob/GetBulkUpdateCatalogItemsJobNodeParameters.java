/*
 * Holds the settings of the get-bulk-update-job node and turns them into one GET request. The job
 * ID is always sent as a path parameter and the revision as a header. Each of the three list
 * settings (job fields, catalog item fields, include) is sent only when its enable flag is set,
 * with one query parameter per element. Each list has its own persistor that stores the element
 * strings under one config key, and its own wrapper group whose choices come from a fixed value
 * array. A static list of response mappers, sorted by priority, feeds both the Result Format
 * choices and the mapper chosen at request time.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjob;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings({"restriction", "unused"})
final class GetBulkUpdateCatalogItemsJobNodeParameters implements HttpRequestNodeParameters {

	private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

		/**
		 * Reads the outer choices array, so its first entry, "items", is both the fallback for a
		 * missing config key and the single entry a new node starts with.
		 */
		static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

		static final String CONFIG_KEY = "include";

		@Override
		public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, the default argument gives a one-element array holding
			// DEFAULT_ELEMENT_VALUE. Each stored string becomes one Include, and the order is
			// kept.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
				.map(Include::new)
				.toArray(Include[]::new);
		}

		@Override
		public void save(Include[] obj, NodeSettingsWO settings) {
			// Saves only each element's text, in list order, which is also the order the query
			// parameters are added in getRequestParams.
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one settings key this persistor reads and writes.
			return new String[][]{{CONFIG_KEY}};
		}

	}

	// Wraps one include value so the array widget can show one row per value. The choices provider
	// limits each row to the entries of INCLUDE_VALUES.
	static final class Include implements WidgetGroup {

		@Widget(title="", description="")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		/**
		 * Leaves text null until a value is chosen.
		 */
		Include() {

		}
		Include(String text) {
			this.text = text;
		}

	}

	// Same load and save scheme as IncludePersistor, under the key fieldsCatalogItemBulkUpdateJob.
	// A missing key loads a single "completed_at" element.
	private static final class Fields_Catalog_Item_Bulk_Update_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Update_Job[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES[0];

		static final String CONFIG_KEY = "fieldsCatalogItemBulkUpdateJob";

		@Override
		public Fields_Catalog_Item_Bulk_Update_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
				.map(Fields_Catalog_Item_Bulk_Update_Job::new)
				.toArray(Fields_Catalog_Item_Bulk_Update_Job[]::new);
		}

		@Override
		public void save(Fields_Catalog_Item_Bulk_Update_Job[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}

	}

	// One row of the job fieldset list; its choices come from
	// FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES.
	static final class Fields_Catalog_Item_Bulk_Update_Job implements WidgetGroup {

		@Widget(title="", description="")
		@ChoicesProvider(Fields_Catalog_Item_Bulk_Update_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Item_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES);
			}
		}

		Fields_Catalog_Item_Bulk_Update_Job() {

		}
		Fields_Catalog_Item_Bulk_Update_Job(String text) {
			this.text = text;
		}

	}

	// Same load and save scheme as IncludePersistor, under the key fieldsCatalogItem. A missing
	// key loads a single "created" element.
	private static final class Fields_Catalog_ItemPersistor implements NodeParametersPersistor<Fields_Catalog_Item[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_VALUES[0];

		static final String CONFIG_KEY = "fieldsCatalogItem";

		@Override
		public Fields_Catalog_Item[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
				.map(Fields_Catalog_Item::new)
				.toArray(Fields_Catalog_Item[]::new);
		}

		@Override
		public void save(Fields_Catalog_Item[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}

	}

	// One row of the catalog item fieldset list; its choices come from FIELDS_CATALOG_ITEM_VALUES.
	static final class Fields_Catalog_Item implements WidgetGroup {

		@Widget(title="", description="")
		@ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_ItemChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
			}
		}

		Fields_Catalog_Item() {

		}
		Fields_Catalog_Item(String text) {
			this.text = text;
		}

	}

	// Starts as null, so validate rejects a new node until an ID is entered. Older settings
	// without this key load the default instead of failing.
	@Widget(title="Job Id",
	description="""
		ID of the job to retrieve.
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String jobId = null;

	// Its ValueReference drives the SHOW effect on the list below, and getRequestParams sends that
	// list only while this flag is true.
	@Widget(title="Set Fields[catalog Item Bulk Update Job]",
	description="""
		Enable to set the optional field <b>Fields[catalog Item Bulk Update Job]</b>""")
	@ValueReference(FieldsCatalogItemBulkUpdateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogItemBulkUpdateJobEnabled = false;

	private static final class FieldsCatalogItemBulkUpdateJobEnabledRef implements BooleanReference {}

	// Hidden while the flag is off, but its values are still kept and saved. It starts with one
	// "completed_at" entry.
	@Widget(title="Fields[catalog Item Bulk Update Job]",
	description="""
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogItemBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Item_Bulk_Update_JobPersistor.class)
	Fields_Catalog_Item_Bulk_Update_Job[] fieldsCatalogItemBulkUpdateJob = new Fields_Catalog_Item_Bulk_Update_Job[] { new Fields_Catalog_Item_Bulk_Update_Job(Fields_Catalog_Item_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	// Allowed job fieldset values. Index 0 is the persistor default, so reordering the array
	// changes what new and migrated nodes send.
	private static final String[] FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES = {"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};

	// Controls both whether the catalog item fieldset list is visible and whether it is sent.
	@Widget(title="Set Fields[catalog Item]",
	description="""
		Enable to set the optional field <b>Fields[catalog Item]</b>""")
	@ValueReference(FieldsCatalogItemEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogItemEnabled = false;

	private static final class FieldsCatalogItemEnabledRef implements BooleanReference {}

	// Shown only while fieldsCatalogItemEnabled is true. It starts with one "created" entry.
	@Widget(title="Fields[catalog Item]",
	description="""
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogItemEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_ItemPersistor.class)
	Fields_Catalog_Item[] fieldsCatalogItem = new Fields_Catalog_Item[] { new Fields_Catalog_Item(Fields_Catalog_ItemPersistor.DEFAULT_ELEMENT_VALUE) };

	// Allowed catalog item fieldset values. Index 0 is the persistor default.
	private static final String[] FIELDS_CATALOG_ITEM_VALUES = {"created", "custom_metadata", "description", "external_id", "id", "image_full_url", "image_thumbnail_url", "images", "price", "published", "title", "updated", "url"};

	// Controls both whether the include list is visible and whether it is sent.
	@Widget(title="Set Include",
	description="""
		Enable to set the optional field <b>Include</b>""")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {}

	// Shown only while includeEnabled is true. It starts with one "items" entry.
	@Widget(title="Include",
	description="""
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
	Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

	// Its single entry is both the only choice and the default.
	private static final String[] INCLUDE_VALUES = {"items"};

	// Sent as the revision header on every request. An empty value fails validate.
	@Widget(title="Revision",
	description="""
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	// Evaluated for each new instance, after the static block has sorted MAPPERS, so the default
	// is whichever mapper has the smallest priority() value.
	@Widget(title="Result Format",
	description="""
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
	@ChoicesProvider(GetBulkUpdateCatalogItemsJobNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	// Returns the same MAPPERS list used by getRequestParams, so the dropdown and the request draw
	// from one source.
	private static final class GetBulkUpdateCatalogItemsJobNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	// Mutable, filled and sorted once in the static block, and shared by every instance.
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec copies data.type, data.id, data.attributes, data.relationships and
		// data.links into row 0, columns 0 to 4. These match the five body columns added below, in
		// the same order. For example, a body whose data has type "t" and id "42" gives one row
		// with Type "t", Id "42", and the other three fields as JSON cells.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("""
				[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		// Adds a plain mapper that keeps the response body without reshaping it.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id. This may add none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_update_catalog_items_job"));
		// Sorts ascending by priority. The sort is stable, so mappers with equal priority keep the
		// order they were added in, and index 0 becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	// Checks only the three required strings. A null value and an empty string fail alike, and the
	// first failing check is the one reported. The list settings are not checked.
	@Override
	public void validate() throws InvalidSettingsException {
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
		var builder = new HttpRequestParams.Builder();
		// The request has no body (see below).
		builder.setMethod("GET");
		// The {job_id} placeholder matches the name of the PATH parameter added next.
		builder.setPath("/api/catalog-item-bulk-update-jobs/{job_id}");
		// Always added, because validate has already required a non-empty jobId.
		builder.addParam(new Param(ParamType.PATH, "job_id", jobId));
		if (fieldsCatalogItemBulkUpdateJobEnabled) {
			// Adds one query parameter per list element under the same name. For example, the
			// elements "id" and "status" give two fields[catalog-item-bulk-update-job] parameters,
			// in list order.
			Arrays.stream(fieldsCatalogItemBulkUpdateJob).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item-bulk-update-job]", value.text)));
		}
		if (fieldsCatalogItemEnabled) {
			// Same per-element scheme as above, under the name fields[catalog-item].
			Arrays.stream(fieldsCatalogItem).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item]", value.text)));
		}
		if (includeEnabled) {
			// Same per-element scheme as above, under the name include.
			Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
		}
		// Added after the optional query parameters, but it is a header, so its position does not
		// affect the URL.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		// Declares the JSON:API media type as the expected response type.
		builder.setResponseType("application/vnd.api+json");
		// Chooses the mapper from MAPPERS using the stored resultFormat identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
