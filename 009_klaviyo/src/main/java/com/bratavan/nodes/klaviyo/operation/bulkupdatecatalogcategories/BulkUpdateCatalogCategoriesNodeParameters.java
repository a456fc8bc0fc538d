/*
 * Holds the dialog settings for the catalog-category bulk-update call and turns them into an HTTP
 * request description. The fields carry KNIME parameter annotations that drive the dialog. A
 * nested persistor stores the sparse-fieldset rows as a plain string array. getRequestParams
 * builds the request from the current values. It adds the optional repeated fields query
 * parameter, the revision header and the JSON body, then picks a response mapper from MAPPERS by
 * the chosen result format. validate rejects an empty revision or result format before any request
 * is built.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogcategories;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class BulkUpdateCatalogCategoriesNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the array of wrapper objects as a flat string array under one key, so settings hold
	 * plain strings rather than nested groups.
	 */
	private static final class Fields_Catalog_Category_Bulk_Update_JobPersistor implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Update_Job[]>  {

		/**
		 * This is the first allowed value, "completed_at". The outer array is already set up when
		 * this class is first used, because this class is only touched from instance initializers
		 * that run after outer class initialization.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES[0];

		static final String CONFIG_KEY = "fieldsCatalogCategoryBulkUpdateJob";

		@Override
		public Fields_Catalog_Category_Bulk_Update_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, the default arguments apply and the load yields one element
			// holding "completed_at". Otherwise each stored string becomes one wrapper row.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Catalog_Category_Bulk_Update_Job::new).toArray(Fields_Catalog_Category_Bulk_Update_Job[]::new);
		}

		@Override
		public void save(Fields_Catalog_Category_Bulk_Update_Job[] arr, NodeSettingsWO settings) {
			String[] stringArray =
					Arrays.stream(arr).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single key this persistor writes, which must match CONFIG_KEY used in load
		 * and save.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}
	/**
	 * Shows or hides the fieldset array through its reference. It also decides in getRequestParams
	 * whether any fields query parameters are sent.
	 */
	@Migrate(loadDefaultIfAbsent=true)
	@Widget(title="Set Fields[catalog Category Bulk Update Job]", description="Enable to set the optional field <b>Fields[catalog Category Bulk Update Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkUpdateJobEnabledRef.class)
	boolean fieldsCatalogCategoryBulkUpdateJobEnabled = false;

	private static final class FieldsCatalogCategoryBulkUpdateJobEnabledRef implements BooleanReference {}

	/**
	 * Wraps one string per array row so the array widget can render a row as a dropdown limited to
	 * the allowed attribute names.
	 */
	static final class Fields_Catalog_Category_Bulk_Update_Job implements WidgetGroup {

		private static final class Fields_Catalog_Category_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES);
			}

		}

		@Widget(title="", description="")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Update_JobChoicesProvider.class)
		String  text;

		@SuppressWarnings("unused")
		Fields_Catalog_Category_Bulk_Update_Job() {
		}

		Fields_Catalog_Category_Bulk_Update_Job(final String text) {
			this.text = text;
		}

	}
	/**
	 * Shown only while the enable flag is true. It starts with one row, "completed_at", and load
	 * and save go through the custom persistor above.
	 */
	@Migrate(loadDefaultIfAbsent=true)
	@Widget(title="Fields[catalog Category Bulk Update Job]", description="""
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Effect(predicate=FieldsCatalogCategoryBulkUpdateJobEnabledRef.class, type=EffectType.SHOW)
	@ArrayWidget(elementLayout=ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText="Add")
	@Persistor(Fields_Catalog_Category_Bulk_Update_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Update_Job[] fieldsCatalogCategoryBulkUpdateJob = {new Fields_Catalog_Category_Bulk_Update_Job(Fields_Catalog_Category_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * Allowed attribute names for the sparse fieldset. The dropdown choices and the persistor
	 * default both come from this array.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES =
			{"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status", "total_count"};

	/**
	 * Sent unchanged as the "revision" header. Both the widget and validate reject an empty value.
	 */
	@Migrate(loadDefaultIfAbsent=true)
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	@Widget(title="Revision", description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	String  revision = "2026-07-15";

	/**
	 * Passed unchanged to setJsonBody as the request payload. It starts as null, and validate does
	 * not check it, so only the dialog widget enforces that it is not empty.
	 */
	@Migrate(loadDefaultIfAbsent=true)
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	@Widget(title="Body", description="""
			
			""")
	String  body;

	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(BulkUpdateCatalogCategoriesNodeParametersResponseMapperChoicesProvider.class)
	@Widget(title="Result Format", description="""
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
	String  resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift spec copies data.type, id, attributes, relationships and links into row 0,
		// columns 0 to 4, in the same order as the five body columns added below. For example,
		// {"data":{"id":"x"}} puts "x" in the Id column.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers contributed elsewhere for this operation id, so the list can hold more
		// than the two built-in mappers.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_update_catalog_categories"));
		// Sorting by priority fixes both the order of choices in the dialog and which mapper
		// becomes the default at index 0.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	private static final class BulkUpdateCatalogCategoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	BulkUpdateCatalogCategoriesNodeParameters() {
		//required
	}

	@Override
	public void validate() throws InvalidSettingsException {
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
		builder.setMethod("POST");
		builder.setPath("/api/catalog-category-bulk-update-jobs");
		// Adds one query parameter per row, all with the same name. Two rows "id" and "status"
		// give two fields[catalog-category-bulk-update-job] parameters.
		if (fieldsCatalogCategoryBulkUpdateJobEnabled) {
			Arrays.stream(fieldsCatalogCategoryBulkUpdateJob).forEach(value -> {
				builder.addParam(new Param(ParamType.QUERY, "fields[catalog-category-bulk-update-job]", value.text));
			});
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);
		builder.setResponseType("application/vnd.api+json");
		// Matches resultFormat against mapper identifiers in MAPPERS, the same list the dialog
		// offers as choices.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

}
