/*
 * Defines the node's dialog parameters and the two ways a response can be mapped to a table. The
 * model reads id, revision, the fields list with its enable flag, and resultFormat. resultFormat
 * selects one entry of MAPPERS through getResponseMapper, which both configure and execute call.
 * The fields array is stored as a plain string array by a custom persistor. Settings saved without
 * a result format are migrated on load.
 */
package com.bratavan.nodes.klaviyo.operation.getformforformversion;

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

/**
 * "GetFormForFormVersion" Node Parameters
 */
@SuppressWarnings("restriction")
class GetFormForFormVersionNodeSettings implements DefaultNodeSettings {

	// ------------------------------------------------------------------------
	// parameters
	// ------------------------------------------------------------------------

	/** Parameter "Id" */
    @Widget(title = "Id", description = """
            The ID of the form version
            """)
	@Migrate(loadDefaultIfAbsent=true) 
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;
	
	/**
	 * Shows or hides the fields array through FieldsFormEnabledRef, and the model sends the array
	 * only while this is true. The array stays saved either way.
	 */
	@Widget(title = "Set Fields[form]", description = """
            Enable to set the optional field <b>Fields[form]</b>""")
	@Migrate(loadDefaultIfAbsent=true)
	@ValueReference(FieldsFormEnabledRef.class)
	boolean fieldsFormEnabled = false;
	
	private static final class FieldsFormEnabledRef implements BooleanReference {}
    
 // ------------------------------------------------------------------------
 	// arrays
 	// ------------------------------------------------------------------------
 	@Widget(title = "Fields[form]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFormEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
 	 @Persistor(Fields_FormPersistor.class)
	Fields_Form[] fieldsForm = {
			new Fields_Form(FIELDS_FORM_VALUES[0]),
	};
 	
 	/**
 	 * Being static, this array exists at class initialization, before the instance initializer of
 	 * fieldsForm reads index 0 ("name") as its default entry. It also lists every dropdown choice.
 	 */
 	private static final String[] FIELDS_FORM_VALUES = {
 			 "name",
			"status",
			"ab_test",
			"created_at",
			"updated_at"
	};
 	
 	/**
 	 * Wraps one string so the array widget can render each entry as its own row with a dropdown.
 	 */
 	static final class Fields_Form implements WidgetGroup {
 		/** Backing Parameter */
 	
 		@Widget(title = "", description = "")
 		@ChoicesProvider(Fields_FormChoicesProvider.class)
 		String text;
 		/**
 		 * Returns the fixed list, so each entry can only pick one of the five values above.
 		 */
 		private static final class Fields_FormChoicesProvider implements StringChoicesProvider {
 			public List<String> choices(final DefaultNodeSettingsContext ctx) {
 				return Arrays.asList(FIELDS_FORM_VALUES);
 			}
 		}
 		/**
 		 * Leaves text null, and the framework fills it in afterwards.
 		 */
 		Fields_Form() { /* for deserialization */
 		}
 		Fields_Form(String text) {
 			this.text = text;
 		}
 	}
 	
 	/**
 	 * Flattens the entries to a single string array under the key "fieldsForm" and rebuilds one
 	 * Fields_Form per stored string on load. For example, entries name and status are saved as
 	 * {"name","status"}.
 	 */
 	private static final class Fields_FormPersistor implements NodeSettingsPersistor<Fields_Form[]> {
 		static String CONFIG_KEY = "fieldsForm";
 		@Override
 		public Fields_Form[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
 			// An empty stored array loads as an empty array, which makes the model add no
 			// fields[form] parameters.
 			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Form::new).toArray(Fields_Form[]::new);
 		}
 		@Override
 		public void save(final Fields_Form[] obj, final NodeSettingsWO settings) {
 			String[] stringArray = Arrays.stream(obj).map(o -> o.text).toArray(String[]::new);
 			settings.addStringArray(CONFIG_KEY, stringArray);
 		}
 		/**
 		 * Reports the one key this persistor writes, so the framework can relate the dialog field
 		 * to its stored config.
 		 */
 		public String[][] getConfigPaths() {
 			return new String[][] {{CONFIG_KEY}};
 		}
 	}

    
	/** Parameter "Revision" */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
	@Migrate(loadDefaultIfAbsent=true) 
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

    /** Parameter "Result Format" */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
			\t<li><b>Type:</b> </li>
			\t<li><b>Id:</b> ID of the form. Generated by Klaviyo.</li>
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

	/**
	 * Each choice stores the mapper identifier as its value and shows its label. Order follows
	 * MAPPERS, so the structured table comes first.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext ctx)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * The matcher fires only when saved settings hold no resultFormat string. Such settings then
	 * load "raw_response" instead of the MAPPERS[0] default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(//
					// settings saved without a result format fall back to the raw response
					ConfigMigration.builder(settings -> "raw_response")
							.withMatcher(t -> t.getString("resultFormat", null) == null).build());
		}
	}
	
	/**
	 * Entry 0 applies a Jolt shift that copies data.type, id, attributes, links and relationships
	 * into columns 0 to 4 of row 0. These match the five body columns in the same order, so the
	 * structured table has a single row. Type and Id are string cells, and the other three are
	 * JSON cells. Entry 1 is built with withBody() only.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	/**
	 * A linear search by identifier. A resultFormat that matches no identifier makes orElseThrow
	 * throw NoSuchElementException, which validateSettings does not catch because it only checks
	 * for emptiness.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
    /**
     * Only null or empty checks are made here. Non-empty id and revision text is passed on
     * unchanged, and the fields entries are not checked.
     */
    void validateSettings() throws InvalidSettingsException {

		if (this.id == null || this.id.isEmpty())
			throw new InvalidSettingsException("Value for “Id” is required.");



		if (this.revision == null || this.revision.isEmpty())
			throw new InvalidSettingsException("Value for “Revision” is required.");

		if (this.resultFormat == null || this.resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

	/**
	 * This one media type is used as the accept header and as the type given to the mapper in both
	 * configure and execute.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
	
}
