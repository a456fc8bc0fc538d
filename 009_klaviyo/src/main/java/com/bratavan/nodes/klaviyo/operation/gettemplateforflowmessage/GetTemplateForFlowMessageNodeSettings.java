/*
 * Holds the dialog settings for this request: the flow message id, an optional list of template
 * fields, the API revision and the result format. The field list is shown only while its enable
 * flag is set, is stored as a plain string array by a custom persistor, and offers a fixed set of
 * field names as choices. The result format holds a mapper identifier from MAPPERS;
 * getResponseMapper resolves it at both configure and execute time. validateSettings checks the
 * required text values before a request is built.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateforflowmessage;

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

class GetTemplateForFlowMessageNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one choice per entry in MAPPERS, with the mapper identifier as the stored value and
	 * its label as the shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
		}
	}

	/**
	 * Starts as null so a new node fails validation until an id is entered; loadDefaultIfAbsent
	 * gives older settings without this key the default.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Referenced by FieldsTemplateEnabledRef, so toggling it shows or hides the field list, and
	 * execute sends the fields only while it is true.
	 */
	@Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
	@ValueReference(FieldsTemplateEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTemplateEnabled = false;
	private static final class FieldsTemplateEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one entry, "name"; the static value array declared below is already set by the
	 * time an instance is built, because static initializers run at class initialization.
	 */
	@Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Persistor(Fields_TemplatePersistor.class)
	Fields_Template[] fieldsTemplate = new Fields_Template[] {
	    new Fields_Template(FIELDS_TEMPLATE_VALUES[0])
	};
	/**
	 * Serves both as the dropdown choices for each entry and, via index 0, as the default entry.
	 */
	private static final String[] FIELDS_TEMPLATE_VALUES = new String[] {
	    "name",
	    "editor_type",
	    "html",
	    "text",
	    "amp",
	    "created",
	    "updated"
	};
	/**
	 * Stores the entries as a string array under the single key "fieldsTemplate" and rebuilds one
	 * Fields_Template per stored string on load, so an empty list round-trips as an empty array.
	 */
	private static final class Fields_TemplatePersistor implements NodeSettingsPersistor<Fields_Template[]> {
		static String CONFIG_KEY = "fieldsTemplate";

		@Override
		public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY))
					.map(Fields_Template::new).toArray(Fields_Template[]::new);
		}

		@Override
		public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays.stream(obj)
					.map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}
	}
	/**
	 * Wraps one field name so the array widget can show each entry as its own row with a dropdown;
	 * an entry built without arguments has null text.
	 */
	static final class Fields_Template implements WidgetGroup {
		private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
	        @Override
	        public List<String> choices(DefaultNodeSettingsContext context) {
	            return Arrays.asList(FIELDS_TEMPLATE_VALUES);
	        }
	    }
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TemplateChoicesProvider.class)
		String text;
		Fields_Template() {}
		Fields_Template(final String text) { this.text = text; }
	}

	/**
	 * Sent as the revision header on each request; empty values are rejected by both the widget
	 * and validateSettings.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2025-07-15";

	/**
	 * Defaults to the first mapper's identifier, the structured table.
	 */
	@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Type:</b> </li>
	<li><b>Id:</b> The ID of template</li>
	<li><b>Attributes:</b> </li>
	<li><b>Links:</b> </li>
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
	 * Order matters because index 0 is the default format. The Jolt shift moves data.type,
	 * data.id, data.attributes and data.links into columns 0 to 3 of row 0, matching the four body
	 * columns in order: Type and Id as strings, Attributes and Links as JSON. The second mapper
	 * keeps the response body.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
		    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
		    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
		    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build(),
			new SimpleResponseMapper.Builder().withBody().build()
		};
	/**
	 * When saved settings have no "resultFormat" string, the value "raw_response" is loaded
	 * instead of the field default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {

			// settings saved without a result format fall back to the raw response
			return Arrays.asList(
				ConfigMigration.builder(settings ->"raw_response")
				.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
			);
		}
	}

	/**
	 * Picks the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
	 * throws NoSuchElementException, which fails configure or execute.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks run in order and the first failing one reports; null and an empty string are both
	 * treated as missing.
	 */
	void validateSettings() throws InvalidSettingsException {
	    if (id == null || id.isEmpty()) {
	        throw new InvalidSettingsException("Value for “Id” is required.");
	    }
	    if (revision == null || revision.isEmpty()) {
	        throw new InvalidSettingsException("Value for “Revision” is required.");
	    }
	    if (resultFormat == null || resultFormat.isEmpty()) {
	    	throw new InvalidSettingsException("Value for “Result Format” is required.");
	    }
	}
	/**
	 * Always the JSON:API media type, used both as the Accept header and as the type handed to the
	 * mapper.
	 */
	String getResponseType() {
	    return "application/vnd.api+json";
	}
}
