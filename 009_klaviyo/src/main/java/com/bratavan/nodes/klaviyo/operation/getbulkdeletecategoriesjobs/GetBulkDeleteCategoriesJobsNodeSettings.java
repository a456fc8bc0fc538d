/*
 * Holds the dialog settings that the model reads directly when it builds and maps the request.
 * Three optional query parameters (sparse fieldset, filter and page cursor) each have an enable
 * toggle, and each toggle shows or hides its value widget. The settings also hold a required
 * revision value, sent as a header, and a result format that picks one of two response mappers by
 * identifier. The fieldset array is stored as a plain string array through a custom persistor.
 * Older settings that lack resultFormat migrate to the identifier raw_response.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecategoriesjobs;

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

@SuppressWarnings({ "unused" })
class GetBulkDeleteCategoriesJobsNodeSettings implements DefaultNodeSettings {

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Offers the mappers in array order, storing each identifier and showing its label.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	// Keeps the fieldset array under one config key as strings instead of nested per-element
	// groups.
	private static final class Fields_Catalog_Category_Bulk_Delete_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Category_Bulk_Delete_Job[]> {

		static String CONFIG_KEY = "fieldsCatalogCategoryBulkDeleteJob";

		@Override
		public Fields_Catalog_Category_Bulk_Delete_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Each stored string becomes one element in the same order; an empty stored array
			// loads as an empty selection.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Category_Bulk_Delete_Job::new).toArray(Fields_Catalog_Category_Bulk_Delete_Job[]::new);
		}

		@Override
		public void save(Fields_Catalog_Category_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
			// Flattens each element to its text, the inverse of load, so a save followed by a load
			// returns the same values.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}


		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework knows which config
			// entry the field occupies.
			return new String[][] { { CONFIG_KEY } };
		}
	}

	// Wraps one selectable field name so the array widget shows one dropdown per element.
	static final class Fields_Catalog_Category_Bulk_Delete_Job implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider.class)
		String text;
		
		private static final class Fields_Catalog_Category_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final DefaultNodeSettingsContext context) {
				// The dropdown always offers the same eight names, whatever the context.
				return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES);
			}
		}

		/**
		 * Leaves text null until a choice is set.
		 */
		Fields_Catalog_Category_Bulk_Delete_Job() { }

		Fields_Catalog_Category_Bulk_Delete_Job(final String text) {
			this.text = text;
		}
	}

	// Its reference drives the SHOW effect on the array below; when false, the model sends no
	// fields parameter.
	@Widget(title = "Set Fields[catalog Category Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Delete Job]</b>")
	@ValueReference(FieldsCatalogCategoryBulkDeleteJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCatalogCategoryBulkDeleteJobEnabled = false;

	private static final class FieldsCatalogCategoryBulkDeleteJobEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[catalog Category Bulk Delete Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCatalogCategoryBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_Catalog_Category_Bulk_Delete_JobPersistor.class)
	Fields_Catalog_Category_Bulk_Delete_Job[] fieldsCatalogCategoryBulkDeleteJob = {
			new Fields_Catalog_Category_Bulk_Delete_Job(FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES[0]) };
	
	private static final String[] FIELDS_CATALOG_CATEGORY_BULK_DELETE_JOB_VALUES = { "status", "created_at",
			"total_count", "completed_count", "failed_count", "completed_at", "errors", "expires_at" };

	// When false the filter text is ignored, even if it has a value.
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;

	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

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
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	// Index 0 maps the body into rows and index 1 returns the raw response. The Jolt shift writes
	// each element of data at index i into rows[i], with columns in the same order as the five
	// body columns. For example, data[1].id lands in rows[1][1], the Id cell of the second row.
	private static final ResponseMapper[] MAPPERS = { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping("""
							[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""") //
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
					.build(), //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() //
	};

	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder((settings) -> "raw_response")
							.withMatcher((m) -> m.getString("resultFormat", null) == null)
							.build());
		}
	}

	ResponseMapper getResponseMapper() {
		// Matches resultFormat against identifiers in array order; if none matches, orElseThrow
		// raises NoSuchElementException, which fails both configure and execute.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	void validateSettings() throws InvalidSettingsException {

		// Revision and result format must be non-null and non-empty; the optional parameters are
		// not checked here.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String getResponseType() {
		// A constant JSON:API media type, used both as the accept header and to tell the mapper
		// how to read the body.
		return "application/vnd.api+json";
	}
}
