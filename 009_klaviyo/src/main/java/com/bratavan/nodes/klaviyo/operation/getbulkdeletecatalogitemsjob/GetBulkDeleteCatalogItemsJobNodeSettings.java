/*
 * Holds the dialog settings for the job lookup: the job id, an optional list of sparse-field
 * names, the API revision and the result format. KNIME web UI annotations define the widgets, the
 * show/hide rule for the field list and how missing keys are loaded. The field list is saved by a
 * custom persistor as a flat string array, and its entries can only be picked from a fixed list of
 * attribute names. resultFormat stores a mapper identifier. getResponseMapper resolves it against
 * MAPPERS, the same array the choices provider lists, so every choice offered in the dialog
 * resolves. The node model calls validateSettings in configure and uses getResponseMapper and
 * getResponseType in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletecatalogitemsjob;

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

@SuppressWarnings("restriction")
class GetBulkDeleteCatalogItemsJobNodeSettings
		implements
			DefaultNodeSettings {

	/**
	 * Starts as null, so a fresh node has no id. The dialog's non-empty check and validateSettings
	 * both reject a missing value, and loadDefaultIfAbsent lets settings saved without this key
	 * load null instead of failing.
	 */
	@Widget(title = "Job Id", description = """
			ID of the job to retrieve.
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String jobId = null;

	/**
	 * Drives the Effect on the field list below. When false, the list is hidden and execute adds
	 * no fields parameter, even if the array still holds entries.
	 */
	@Widget(title = "Set Fields[catalog Item Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Delete Job]</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(FieldsCatalogItemBulkDeleteJobEnabledRef.class)
	boolean fieldsCatalogItemBulkDeleteJobEnabled = false;

	private static final class FieldsCatalogItemBulkDeleteJobEnabledRef
			implements
				BooleanReference {
	}

	/**
	 * Defaults to a single entry, the first allowed name ("status"). The forward reference to the
	 * static array is valid because static fields are set up before any instance exists.
	 */
	@Widget(title = "Fields[catalog Item Bulk Delete Job]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Fields_Catalog_Item_Bulk_Delete_JobPersistor.class)
	@Effect(predicate = FieldsCatalogItemBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	Fields_Catalog_Item_Bulk_Delete_Job[] fieldsCatalogItemBulkDeleteJob = {
			new Fields_Catalog_Item_Bulk_Delete_Job(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES[0])};

	/**
	 * One row of the array widget. Its text must be one of the allowed names offered by the
	 * choices provider.
	 */
	static final class Fields_Catalog_Item_Bulk_Delete_Job
			implements
				WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider.class)
		String text;

		private static final class Fields_Catalog_Item_Bulk_Delete_JobChoicesProvider
				implements
					StringChoicesProvider {
			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES);
			}
		}

		Fields_Catalog_Item_Bulk_Delete_Job() {
		}

		Fields_Catalog_Item_Bulk_Delete_Job(String text) {
			this.text = text;
		}
	}

	/**
	 * Stores the rows as a plain string array under one key instead of one nested config per row;
	 * load reverses save and keeps the row order.
	 */
	private static final class Fields_Catalog_Item_Bulk_Delete_JobPersistor
			implements
				NodeSettingsPersistor<Fields_Catalog_Item_Bulk_Delete_Job[]> {

		static String CONFIG_KEY = "fieldsCatalogItemBulkDeleteJob";

		@Override
		public Fields_Catalog_Item_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			// Builds one row per stored string, so an empty stored array loads as an empty list.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Catalog_Item_Bulk_Delete_Job::new)
					.toArray(Fields_Catalog_Item_Bulk_Delete_Job[]::new);
		}

		@Override
		public void save(final Fields_Catalog_Item_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

	    @Override
	    public String[][] getConfigPaths() {
	        // Reports the single key this persistor writes, so the framework knows which config
	        // path belongs to this field.
	        return new String[][]{{ CONFIG_KEY }};
	    }
	}

	/**
	 * The allowed sparse-field names. Element 0 is the default row above, and the choices provider
	 * offers all eight in this order.
	 */
	private static final String[] FIELDS_CATALOG_ITEM_BULK_DELETE_JOB_VALUES = {
			"status",
			"created_at",
			"total_count",
			"completed_count",
			"failed_count",
			"completed_at",
			"errors",
			"expires_at"};

	/**
	 * Sent unchanged as the "revision" request header. Only emptiness is checked, not the
	 * documented format.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";

	/**
	 * Stores a mapper identifier, not a label. New nodes default to the first mapper, the
	 * structured table.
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
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 uses a Jolt shift that copies data.type, data.id, data.attributes, data.links and
	 * data.relationships into cells 0 to 4 of row 0. These match the five body columns in order:
	 * Type and Id as strings, the others as JSON. Index 1 returns the raw body and status.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new TransformToTableMapper.Builder()
					.useJoltMapping(
							"""
							[
							  {
							    "operation": "shift",
							    "spec": {
							      "data": {
							        "type": "rows[0][0]",
							        "id": "rows[0][1]",
							        "attributes": "rows[0][2]",
							        "links": "rows[0][3]",
							        "relationships": "rows[0][4]"
							      }
							    }
							  }
							]"""
					)
					.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			// Each choice pairs the mapper's identifier with its label, and the third argument is
			// passed as null.
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Settings that have no resultFormat key load the identifier "raw_response" instead of the
	 * default from MAPPERS[0].
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
			);
		}
	}

	/**
	 * Returns the first mapper whose identifier equals resultFormat. If none matches, for example
	 * with an unknown stored identifier, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}

	/**
	 * Checks only that the three strings are non-null and non-empty. The checks run in order, so a
	 * missing job id is reported before a missing revision.
	 */
	void validateSettings() throws InvalidSettingsException {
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

	/**
	 * The fixed JSON:API media type, used as the accept header and passed to the mapper to build
	 * the table and its spec.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
