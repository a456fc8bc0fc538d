/*
 * Holds the dialog settings for the job lookup: a required job id and revision, three optional
 * multi-value query lists each gated by a boolean toggle, and a result format choice. Each list is
 * an array of one-field widget groups whose allowed strings come from a constant array, and a
 * dedicated persistor saves it as a flat string array under its own key. Each toggle is a
 * BooleanReference, so the dialog shows its list only while the toggle is on. The result format
 * stores a mapper identifier that getResponseMapper resolves against MAPPERS.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjob;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class GetBulkCreateCategoriesJobNodeSettings implements DefaultNodeSettings {

	// ChoicesProvider for response mapper options
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		/**
		 * Lists the mappers in MAPPERS order, storing each identifier and showing its label, so
		 * the default mapper appears first.
		 */
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), /* icon = */ null))
					.toList();
		}
	}

	/**
	 * Saves the Include array as a flat string array under "include" rather than one nested entry
	 * per element; load wraps each string back into an Include, so an empty saved array loads as
	 * an empty selection.
	 */
	private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

		static String CONFIG_KEY = "include";

		@Override
		public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
		}

		@Override
		public void save(final Include[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One selected include value; wrapping it in a widget group lets the array widget render one
	 * dropdown per element, limited to INCLUDE_VALUES.
	 */
	static final class Include implements WidgetGroup {

		private static final class IncludeChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(INCLUDE_VALUES);
			}
		}

		/**
		 * The entry carries no label of its own; the title and description sit on the array field
		 * that holds it.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(IncludeChoicesProvider.class)
		String text;

		Include() { // empty constructor for deserialization

		}

		Include(final String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat-string-array scheme as IncludePersistor, under the key
	 * fieldsCatalogCategoryBulkCreateJob.
	 */
	private static final class Fields_Catalog_Category_Bulk_Create_JobPersistor
			implements NodeSettingsPersistor<Fields_Catalog_Category_Bulk_Create_Job[]> {

		static String CONFIG_KEY = "fieldsCatalogCategoryBulkCreateJob";

		@Override
		public Fields_Catalog_Category_Bulk_Create_Job[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Catalog_Category_Bulk_Create_Job::new)
					.toArray(Fields_Catalog_Category_Bulk_Create_Job[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Category_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One selected field name for the job resource, picked from
	 * FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES.
	 */
	static final class Fields_Catalog_Category_Bulk_Create_Job implements WidgetGroup {

		private static final class Fields_Catalog_Category_Bulk_Create_JobChoicesProvider
				implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Create_JobChoicesProvider.class)
		String text;

		Fields_Catalog_Category_Bulk_Create_Job() { // empty constructor for deserialization
		}

		Fields_Catalog_Category_Bulk_Create_Job(final String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat-string-array scheme as IncludePersistor, under the key fieldsCatalogCategory.
	 */
	private static final class Fields_Catalog_CategoryPersistor
			implements NodeSettingsPersistor<Fields_Catalog_Category[]> {

		static String CONFIG_KEY = "fieldsCatalogCategory";

		@Override
		public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Catalog_Category::new)
					.toArray(Fields_Catalog_Category[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One selected field name for the category resource, picked from
	 * FIELDS_CATALOG_CATEGORY_VALUES.
	 */
	static final class Fields_Catalog_Category implements WidgetGroup {

		private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
		String text;

		Fields_Catalog_Category() { // empty constructor for deserialization
		}

		Fields_Catalog_Category(final String text) {
			this.text = text;
		}
	}

	/**
	 * Starts as null so a new node fails validation until an id is entered; loadDefaultIfAbsent
	 * lets saved settings without this key load with that default instead of failing.
	 */
	@Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
	@Migrate(
			loadDefaultIfAbsent = true
	)
	@TextInputWidget(
			minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
	)
	String jobId = null;

	/**
	 * When false, execute sends no parameter for this list, even though the array below keeps its
	 * entries.
	 */
	@Widget(title = "Set Fields[catalog Category Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Create Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkCreateJobEnabledRef.class)
	@Migrate(
			loadDefaultIfAbsent = true
	)
	boolean fieldsCatalogCategoryBulkCreateJobEnabled = false;

	private static final class FieldsCatalogCategoryBulkCreateJobEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry holding the first allowed value, status; entries are sent as given, so
	 * choosing the same value twice sends it twice.
	 */
	@Widget(title = "Fields[catalog Category Bulk Create Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(
			loadDefaultIfAbsent = true
	)
	@Effect(predicate = FieldsCatalogCategoryBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_Category_Bulk_Create_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Create_Job[] fieldsCatalogCategoryBulkCreateJob = new Fields_Catalog_Category_Bulk_Create_Job[] {
			new Fields_Catalog_Category_Bulk_Create_Job(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES[0]) };

	/**
	 * The allowed field names for the job resource; index 0 also seeds the default array above.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES = new String[] {
		"status",
		"created_at",
		"total_count",
		"completed_count",
		"failed_count",
		"completed_at",
		"errors",
		"expires_at",
	};

	/**
	 * Gates the category field list the same way the job toggle gates its list.
	 */
	@Widget(title = "Set Fields[catalog Category]", description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
	@ValueReference(FieldsCatalogCategoryEnabledRef.class)
	@Migrate(
			loadDefaultIfAbsent = true
	)
	boolean fieldsCatalogCategoryEnabled = false;

	private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to a single entry, external_id, the first value of FIELDS_CATALOG_CATEGORY_VALUES.
	 */
	@Widget(title = "Fields[catalog Category]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(
			loadDefaultIfAbsent = true
	)
	@Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_CategoryPersistor.class)
	Fields_Catalog_Category[] fieldsCatalogCategory = new Fields_Catalog_Category[] {
			new Fields_Catalog_Category(FIELDS_CATALOG_CATEGORY_VALUES[0]) };

	/**
	 * The allowed field names for the category resource; index 0 is the default entry.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_VALUES = new String[] {
		"external_id",
		"name",
		"updated",
	};

	/**
	 * Off by default, so no include parameter is sent unless the user turns it on.
	 */
	@Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
	@ValueReference(IncludeEnabledRef.class)
	@Migrate(
			loadDefaultIfAbsent = true
	)
	boolean includeEnabled = false;

	private static final class IncludeEnabledRef implements BooleanReference {
	}

	/**
	 * With categories as the only allowed value, the default entry and every choice are the same
	 * string.
	 */
	@Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
	@Migrate(
			loadDefaultIfAbsent = true
	)
	@Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(IncludePersistor.class)
	Include[] include = new Include[] {
			new Include(INCLUDE_VALUES[0]) };

	private static final String[] INCLUDE_VALUES = new String[] {
		"categories",
	};

	/**
	 * Sent unchanged as the revision header; validation rejects an empty value, and
	 * loadDefaultIfAbsent fills in the default for settings saved without it.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(
			loadDefaultIfAbsent = true
	)
	@TextInputWidget(
			minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
	)
	String revision = "2025-07-15";

	  /**
	   * Stores a mapper identifier, not an index; the default is the first mapper, whose Jolt
	   * shift moves data.type, data.id, data.attributes, data.links and data.relationships into
	   * columns 0 to 4 of row 0, so the single row holds two string cells followed by three JSON
	   * cells in that order.
	   */
	  @Widget(title = "Result Format", description = """
	      <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	      <p><b>Structured Table:</b> Returns a parsed table with data split into rows
	      and columns.</p>
	      <ul>
	      \t<li><b>Type:</b> </li>
	      \t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
	      \t<li><b>Attributes:</b> </li>
	      \t<li><b>Links:</b> </li>
	      \t<li><b>Relationships:</b> </li>
	      </ul>
	      <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	      <ul>
	      \t<li><b>body:</b> Response body</li>
	      \t<li><b>status:</b> HTTP status code</li>
	      </ul>
	      """)
	  @Migration(ResponseMapperMigration.class)
	  @ChoicesProvider(ResponseMapperChoicesProvider.class)
	  String resultFormat = MAPPERS[0].identifier();
	// Available response mappers; the first one is the default
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	    new TransformToTableMapper.Builder()
	        .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
	        .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
	        .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
	        .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
	        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
	        .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
	        .build(),
	    new SimpleResponseMapper.Builder().withBody().build()
	};

	// Migration implementation for legacy values
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

	    /**
	     * The matcher fires only when the loaded settings have no resultFormat key, and such
	     * settings then load "raw_response"; any stored value is kept as is.
	     */
	    @Override
	    public List<ConfigMigration<String>> getConfigMigrations() {
	        return Arrays.asList(
	            ConfigMigration.builder((NodeSettingsRO settings) -> "raw_response")
	                .withMatcher(t -> t.getString("resultFormat", null) == null)
	                .build()
	        );
	    }
	}

	/**
	 * Searches MAPPERS for the stored identifier; orElseThrow raises NoSuchElementException when
	 * nothing matches, so configure and execute both fail for an unknown format.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks job id, revision and result format in that order and throws on the first null or
	 * empty one; whitespace-only values pass.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (jobId == null || jobId.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CJob Id\u201D is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	/**
	 * A fixed JSON:API media type, sent as the accept header and passed to the mapper for both
	 * spec and table creation.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
