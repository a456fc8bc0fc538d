/*
 * Defines the dialog settings for the create-flow node and how its response is mapped. A checkbox
 * gates a list of extra flow field names, which a custom persistor stores as a plain string array.
 * The revision and body feed the request headers and payload. Two response mappers are offered: a
 * structured one that reshapes the JSON reply into a single five-column row, and a raw one with
 * the body and status. The model calls validateSettings and getResponseMapper in configure, then
 * getResponseMapper and getResponseType in execute.
 */
package com.bratavan.nodes.klaviyo.operation.createflow;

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

class CreateFlowNodeSettings implements DefaultNodeSettings {

	private static final String CFG_RESULT_FORMAT = "resultFormat";

	/**
	 * Controls both the dialog, through the reference that shows or hides the field list, and the
	 * model, which adds the query parameters only while this is true.
	 */
	@Widget(title = "Set Additional Fields[flow]", description = """
			Enable to set the optional field <b>Additional Fields[flow]</b>""")
	@ValueReference(AdditionalFieldsFlowEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean additionalFieldsFlowEnabled = false;

	/**
	 * Marker type that links the checkbox value to the Effect on additionalFieldsFlow.
	 */
	private static final class AdditionalFieldsFlowEnabledRef implements BooleanReference {
	}

	/**
	 * Stores the list as a flat string array under one key instead of as nested groups: save
	 * writes each element's text and load wraps each string back, so ["definition"] round-trips
	 * and an empty list stays empty.
	 */
	private static final class Additional_Fields_FlowPersistor implements NodeSettingsPersistor<Additional_Fields_Flow[]> {

		static String CONFIG_KEY = "additionalFieldsFlow";

		@Override
		public Additional_Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Additional_Fields_Flow::new).toArray(Additional_Fields_Flow[]::new);
		}

		@Override
		public void save(Additional_Fields_Flow[] obj, NodeSettingsWO settings) {
			 String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Names the only config key this persistor reads and writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One list entry in the dialog; text holds a value picked from ADDITIONAL_FIELDS_FLOW_VALUES.
	 */
	static final class Additional_Fields_Flow implements WidgetGroup {
		
		private static final class Additional_Fields_FlowChoicesProvider implements StringChoicesProvider {

			public List<String> choices(DefaultNodeSettingsContext context) {
				return Arrays.asList(ADDITIONAL_FIELDS_FLOW_VALUES);
			}
		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_FlowChoicesProvider.class)
		String text;

		/**
		 * Leaves text null; the persistor and the field default use the one-argument form.
		 */
		Additional_Fields_Flow() {
		}

		Additional_Fields_Flow(String text) {
			this.text = text;
		}

	}

	/**
	 * Shown only while the checkbox is set, and the default list holds one entry, the first
	 * allowed value. It reads a static array declared lower down, which works because static
	 * fields are set when the class loads, before any instance exists.
	 */
	@Widget(title = "Additional Fields[flow]", description = """
			Request additional fields not included by default in the response. Supported values: 'definition'
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AdditionalFieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Additional_Fields_FlowPersistor.class)
	Additional_Fields_Flow[] additionalFieldsFlow = { new Additional_Fields_Flow(ADDITIONAL_FIELDS_FLOW_VALUES[0]) };

	private static final String[] ADDITIONAL_FIELDS_FLOW_VALUES = { 
		"definition"
	};

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Null means an empty POST in the model; only the dialog widget enforces the non-empty rule,
	 * since validateSettings does not check the body.
	 */
	@Widget(title = "Body", description = "Creates a Flow from parameters\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	/**
	 * If stored settings lack resultFormat, it loads as "raw_response"; values that are present
	 * load unchanged.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
        	return Arrays.asList(
        			ConfigMigration.builder((NodeSettingsRO settings) -> {
            			return "raw_response";
                	})
                    .withMatcher(settings -> settings.getString(CFG_RESULT_FORMAT, null) == null)
                    .build()
                );
        }
    }

	/**
	 * Lists every mapper in MAPPERS order, with the identifier as the stored value and the label
	 * as the display text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
        }
    }

	/**
	 * The first entry is the default. Its Jolt shift copies data.type, data.id, data.attributes,
	 * data.relationships and data.links of the reply into cells 0 to 4 of row 0, matching the five
	 * body columns added below in the same order. The second entry returns the raw body alongside
	 * the status.
	 */
	private static final ResponseMapper[] MAPPERS = { 
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build(), 
		new SimpleResponseMapper.Builder()
			.withBody()
			.build() 
	};

	@Migration(ResponseMapperMigration.class)
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> </li>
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();


	/**
	 * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
	 * raises NoSuchElementException, so configure fails before any request is made.
	 */
	ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only revision and resultFormat are required here; the additional fields list and the body
     * are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }
	/**
	 * Used both as the accept header and as the format handed to the mapper for the spec and the
	 * table.
	 */
	String getResponseType() {
	    return "application/vnd.api+json";
	}

}
