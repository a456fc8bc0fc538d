/*
 * Holds the dialog settings for the bulk create node and turns them into one POST request. The
 * shared model calls validate and then getRequestParams. The request carries a revision header and
 * the JSON body as typed, plus one query parameter per selected field when the optional field list
 * is switched on. The custom persistor stores that field list as a plain string array. A static
 * list of response mappers, sorted by priority, supplies both the Result Format choices and the
 * mapper the request uses.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogcategories;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Package-private, so it is reached only through the factory's parametersClass registration.
 */
final class BulkCreateCatalogCategoriesNodeParameters implements HttpRequestNodeParameters {
	
	/**
	 * Stores the field array under a single key as strings, not as nested widget groups.
	 */
	private static final class Fields_Catalog_Category_Bulk_Create_JobPersistor
	    implements NodeParametersPersistor<Fields_Catalog_Category_Bulk_Create_Job[]> {

	    /**
	     * Defaults to the first allowed field name, and this default is used both when loading and
	     * for the field's initial value.
	     */
	    static final String DEFAULT_ELEMENT_VALUE = FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES[0];

	    static final String CONFIG_KEY = "fieldsCatalogCategoryBulkCreateJob";

	    @Override
	    public Fields_Catalog_Category_Bulk_Create_Job[] load(final NodeSettingsRO settings)
	        throws InvalidSettingsException {

	        // When the key is absent, this yields a one-element array holding the default field
	        // name rather than an empty array, so older settings load without error.
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
	            .map(Fields_Catalog_Category_Bulk_Create_Job::new)
	            .toArray(Fields_Catalog_Category_Bulk_Create_Job[]::new);
	    }

	    @Override
	    public void save(final Fields_Catalog_Category_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
	        // Keeps only each element's text; a null text is written out as a null entry.
	        final var stringArray = Arrays.stream(obj)
	            .map(s -> s.text)
	            .toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    /**
	     * Reports the one key this persistor writes, so the framework knows which settings path
	     * the array occupies.
	     */
	    public String[][] getConfigPaths() {
	        return new String[][] { new String[] { CONFIG_KEY } };
	    }
	}

	/**
	 * Wraps one field name so the array widget can show a row with a dropdown for each entry.
	 */
	static final class Fields_Catalog_Category_Bulk_Create_Job implements WidgetGroup {

		private static final class Fields_Catalog_Category_Bulk_Create_JobChoicesProvider
				implements StringChoicesProvider {

			public List<String> choices(final NodeParametersInput context) {
				// Offers the fixed list of sparse-fieldset names, wrapped as a List view over the
				// shared static array.
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Create_JobChoicesProvider.class)
		String text;

		/**
		 * No-argument constructor used when the framework creates a new row, leaving text null
		 * until a choice is made.
		 */
		Fields_Catalog_Category_Bulk_Create_Job() {
		}

		Fields_Catalog_Category_Bulk_Create_Job(final String text) {
			this.text = text;
		}
	}

	

	/**
	 * Switches the field list on or off; the Effect on the array below shows it only while this is
	 * true.
	 */
	@Widget(title = "Set Fields[catalog Category Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Create Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkCreateJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryBulkCreateJobEnabled = false;

	/**
	 * Marker type that links the checkbox value to the SHOW effect on the field array.
	 */
	private static final class FieldsCatalogCategoryBulkCreateJobEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[catalog Category Bulk Create Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Catalog_Category_Bulk_Create_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Create_Job[] fieldsCatalogCategoryBulkCreateJob = new Fields_Catalog_Category_Bulk_Create_Job[] {
	    new Fields_Catalog_Category_Bulk_Create_Job(
	        Fields_Catalog_Category_Bulk_Create_JobPersistor.DEFAULT_ELEMENT_VALUE)
	};
	/**
	 * The allowed values for the fields query parameter, used by both the choices provider and the
	 * persistor default.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES = new String[] {
		"completed_at","completed_count","created_at","errors","expires_at","failed_count","id","status","total_count" };
	

	/**
	 * Sent as the revision header and required to be non-empty, both in the widget and in
	 * validate.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";
	
	/**
	 * Passed through to the request unchanged as the JSON body, with no parsing here.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String body = null;
	
	/**
	 * Stores a mapper identifier, and its default is whichever mapper sorts first by priority.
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
	@ChoicesProvider(BulkCreateCatalogCategoriesNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	
	/**
	 * Filled once in the static block and shared by the choices provider and getRequestParams.
	 */
	private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		// Raw mapper that returns the response body and status in one row.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id, so the list can hold more
		// than two entries.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_create_catalog_categories"));
		// The sort decides the default Result Format and the order of the choices.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	private static final class BulkCreateCatalogCategoriesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared static list itself, not a copy.
			return MAPPERS;
		}
	}

	BulkCreateCatalogCategoriesNodeParameters() {
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Rejects both null and empty values; body is not checked here.
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		
		builder.setMethod("POST");

		builder.setPath("/api/catalog-category-bulk-create-jobs");

		// Adds one query parameter per array entry, all under the same name. For example, entries
		// id and status produce two fields parameters.
		if(fieldsCatalogCategoryBulkCreateJobEnabled) {
			Arrays.stream(fieldsCatalogCategoryBulkCreateJob).forEach(value -> builder
					.addParam(new Param(ParamType.QUERY, "fields[catalog-category-bulk-create-job]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		
		builder.setBodyType(BodyType.JSON);
		// Sets the raw body string, which may still be null if the user never filled it in.
		builder.setJsonBody(this.body);

		// Sets the expected response media type to the JSON:API type.
		builder.setResponseType("application/vnd.api+json");
		
		// Chooses the mapper from the shared list whose identifier matches the stored
		// resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
