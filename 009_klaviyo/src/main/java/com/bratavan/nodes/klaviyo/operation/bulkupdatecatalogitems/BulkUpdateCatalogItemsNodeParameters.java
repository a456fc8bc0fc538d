/*
 * Holds the dialog settings for the bulk catalog-item update request and turns them into HTTP
 * request parameters. The framework loads and saves the fields, using a custom persistor for the
 * sparse-fieldset array, then calls validate and getRequestParams. The latter builds a POST
 * request with optional repeated fields query parameters, a revision header and the JSON body, and
 * picks a response mapper by the stored Result Format identifier. The mapper list is built once in
 * a static block and shared by the choices provider, the default format and the request.
 */
package com.bratavan.nodes.klaviyo.operation.bulkupdatecatalogitems;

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

final class BulkUpdateCatalogItemsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the fieldset array as a flat string array under one key, because each element only
	 * wraps its text.
	 */
	private static final class Fields_Catalog_Item_Bulk_Update_JobPersistor
		implements NodeParametersPersistor<Fields_Catalog_Item_Bulk_Update_Job[]> {

		/**
		 * The first allowed value, completed_at, serves both as the single default element in the
		 * dialog and as the fallback when the key is absent.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES[0];
		static final String CONFIG_KEY = "fieldsCatalogItemBulkUpdateJob";

		@Override
		public Fields_Catalog_Item_Bulk_Update_Job[] load(NodeSettingsRO nodeSettings) throws InvalidSettingsException {
			// If the settings lack the key, getStringArray returns a one-element array holding the
			// default, so loading yields one element with text completed_at rather than an empty
			// array.
			return Arrays.stream( //
					nodeSettings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE) //
				).map(Fields_Catalog_Item_Bulk_Update_Job::new) //
				.toArray(Fields_Catalog_Item_Bulk_Update_Job[]::new);
		}

		@Override
		public void save(Fields_Catalog_Item_Bulk_Update_Job[] arr, NodeSettingsWO nodeSettings) {
			// Only each element's text is written, in array order.
			var array = Arrays.stream(arr).map(elmt -> elmt.text).toArray(String[]::new);
			nodeSettings.addStringArray(CONFIG_KEY, array);
		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the single settings key this persistor owns, so the framework can map that
			// key to the field.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the fieldset array widget; its text is picked from the fixed values list.
	 */
	static final class Fields_Catalog_Item_Bulk_Update_Job implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Item_Bulk_Update_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Item_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES);
			}

		}

		// Deserialization constructor
		Fields_Catalog_Item_Bulk_Update_Job() {
		}

		/**
		 * Used by the persistor on load and for the field's default element.
		 */
		Fields_Catalog_Item_Bulk_Update_Job(String v) {
			this.text = v;
		}

	}

	/**
	 * Lets the Effect on the array field show that field only while the enable checkbox is ticked.
	 */
	private static final class FieldsCatalogItemBulkUpdateJobEnabledRef implements BooleanReference {
	}

	/**
	 * When this is false, getRequestParams adds no fields query parameter, whatever the array
	 * holds; settings that lack this key load as false.
	 */
	@Widget(title = "Set Fields[catalog Item Bulk Update Job]", description = """
			Enable to set the optional field <b>Fields[catalog Item Bulk Update Job]</b>""")
	@ValueReference(FieldsCatalogItemBulkUpdateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogItemBulkUpdateJobEnabled = false;

	/**
	 * Hidden until enabled; each element becomes its own query parameter, so a duplicate value is
	 * sent twice.
	 */
	@Widget(title = "Fields[catalog Item Bulk Update Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogItemBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Item_Bulk_Update_JobPersistor.class)
	Fields_Catalog_Item_Bulk_Update_Job[] fieldsCatalogItemBulkUpdateJob = {
		new Fields_Catalog_Item_Bulk_Update_Job(Fields_Catalog_Item_Bulk_Update_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed attribute names for the fields parameter; index 0 also supplies the persistor's
	 * default.
	 */
	private static final String[] FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES = {
		"completed_at", "completed_count", "created_at", "errors", "expires_at", "failed_count", "id", "status",
		"total_count"
	};

	/**
	 * Sent as the revision header; validate rejects the value when it is null or empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Passed unchanged as the JSON request body; the default is null, so a new node has no body
	 * until one is entered.
	 */
	@Widget(title = "Body", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	/**
	 * Holds a mapper identifier; the default is the identifier of the first mapper after the
	 * priority sort, because static initialisation finishes before any instance field is set.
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
	@ChoicesProvider(BulkUpdateCatalogItemsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift moves data.type, id, attributes, relationships and links into row 0 at
		// column indices 0 to 4, matching the five body columns added next in that order; for
		// example, data.id lands in rows[0][1], which is the Id column.
		MAPPERS.add(new TransformToTableMapper.Builder() //
			.useJoltMapping(
					"""
						[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]""") //
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
			.build());
		// Mapper for the raw response, with the body included.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers registered elsewhere for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_update_catalog_items"));
		// Sorts by ascending priority; List.sort is stable, so mappers with equal priority keep
		// the order in which they were added above.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Offers the shared sorted list as the Result Format choices.
	 */
	private static final class BulkUpdateCatalogItemsNodeParametersResponseMapperChoicesProvider
		extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only these two text fields are checked here; the fieldset array and the body are not.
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
		builder.setMethod("POST");
		builder.setPath("/api/catalog-item-bulk-update-jobs");
		// Example: with the checkbox on and elements id and status, two query parameters named
		// fields[catalog-item-bulk-update-job] are added, one per value, in array order.
		if (this.fieldsCatalogItemBulkUpdateJobEnabled) {
			Arrays.stream(this.fieldsCatalogItemBulkUpdateJob).forEach(elem -> {
				builder.addParam(new Param(ParamType.QUERY, "fields[catalog-item-bulk-update-job]", elem.text));
			});
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);
		builder.setResponseType("application/vnd.api+json");
		// Passes the full shared mapper list together with the stored identifier.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
}
