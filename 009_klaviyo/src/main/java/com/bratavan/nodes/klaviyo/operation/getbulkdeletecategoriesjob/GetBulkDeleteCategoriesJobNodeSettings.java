/*
 * Holds the dialog settings for the job lookup: the job id, an optional list of sparse-field
 * names, the revision header value and the result format. The field list is stored as a plain
 * string array through a custom persistor, and its choices come from a fixed list of job attribute
 * names. The result format picks one of two response mappers: a table built from the response's
 * data object, or the raw body. The node model calls validateSettings from configure, and
 * getResponseMapper and getResponseType from both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjob;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetBulkDeleteCategoriesJobNodeSettings implements DefaultNodeSettings {
	/**
	 * Offers one dialog choice per entry in MAPPERS, storing each mapper's identifier and showing
	 * its label.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)//
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))//
					.toList();
		}
	}

	/**
	 * Saves the field list as one plain string array under a single key instead of nested
	 * widget-group entries, and rebuilds one wrapper per string on load; getConfigPaths reports
	 * that key.
	 */
	private static final class Fields_Catalog_Category_Bulk_Delete_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Category_Bulk_Delete_Job[]> {

		static String CONFIG_KEY = "fieldsCatalogCategoryBulkDeleteJob";

		@Override
		public Fields_Catalog_Category_Bulk_Delete_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// An empty saved array loads as an empty list, which execute turns into no query
			// parameters.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))//
					.map(Fields_Catalog_Category_Bulk_Delete_Job::new)//
					.toArray(Fields_Catalog_Category_Bulk_Delete_Job[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Category_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	/**
	 * Wraps one field name so the array widget can show each entry as a dropdown; text is the
	 * value sent as a query parameter.
	 */
	static final class Fields_Catalog_Category_Bulk_Delete_Job implements WidgetGroup {

		private static final class Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES);
			}
			
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider.class)
		String text;

		Fields_Catalog_Category_Bulk_Delete_Job() {
			// default constructor is needed for deserialization by the DefaultNodeSettings
		}

		Fields_Catalog_Category_Bulk_Delete_Job(final String text) {
			this.text = text;
		}
	}

	/**
	 * Required: configure rejects null or empty, and the widget also flags empty input in the
	 * dialog; settings without this key load as null and so fail that check.
	 */
	@Widget(title = "Job Id", description = """
			ID of the job to retrieve.
			""")	
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation =  IsNotEmptyValidation.class)
	String jobId = null;

	/**
	 * Gates the field list: the list widget is shown only while this is true, and execute sends
	 * the fields only then.
	 */
	@Widget(title = "Set Fields[catalog Category Bulk Delete Job]",
			description = "Enable to set the optional field <b>Fields[catalog Category Bulk Delete Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkDeleteJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryBulkDeleteJobEnabled = false;

	/**
	 * Defaults to one entry holding the first allowed name, status; static initialisation runs
	 * before any instance exists, so the array declared further down is already filled here.
	 */
	@Widget(title = "Fields[catalog Category Bulk Delete Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")	
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_Category_Bulk_Delete_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Delete_Job[] fieldsCatalogCategoryBulkDeleteJob = new Fields_Catalog_Category_Bulk_Delete_Job[] {new Fields_Catalog_Category_Bulk_Delete_Job(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES[0])} ;

	/**
	 * Marker type linking the toggle's value to the SHOW effect on the field list.
	 */
	private static final class FieldsCatalogCategoryBulkDeleteJobEnabledRef implements BooleanReference {
	}

	/**
	 * Fixed set of job attribute names offered as choices for every entry of the field list.
	 */
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES = {
			"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "errors", "expires_at"};
	
	/**
	 * Sent unchanged as the revision header; configure rejects it when empty.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation =  IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the first mapper, the structured table.
	 */
	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
			<li><b>Attributes:</b> </li>
			<li><b>Links:</b> </li>
			<li><b>Relationships:</b> </li>
		</ul>
		<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		<ul>
			<li><b>body:</b> Response body</li>
			<li><b>status:</b> HTTP status code</li>
		</ul>
		""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();


	/**
	 * Order matters, since index 0 is the default format. The first mapper shifts data.type, id,
	 * attributes, links and relationships into row 0, columns 0 to 4, matching the five body
	 * columns in order; e.g. data.id lands in rows[0][1] and becomes the Id string cell, while
	 * data.attributes becomes a JSON cell. The second mapper returns the body as is.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build(),
	};

	/**
	 * Settings saved without a resultFormat key match the matcher and load as raw_response instead
	 * of the structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(//
				ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
			);
		}
	}

	/**
	 * An unknown resultFormat makes orElseThrow raise NoSuchElementException, which surfaces
	 * already in configure.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)//
				.filter(m -> m.identifier().equals(this.resultFormat))//
				.findFirst()//
				.orElseThrow();
	}

	/**
	 * Checked in order, so the first missing value is the one reported.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (jobId == null || jobId.isEmpty())
			throw new InvalidSettingsException("Value for “Job Id” is required.");
		if (revision == null || revision.isEmpty())
			throw new InvalidSettingsException("Value for “Revision” is required.");
		if(resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}

	/**
	 * Fixed JSON:API media type, used as the accept header and passed to the mapper for reading
	 * the body.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
