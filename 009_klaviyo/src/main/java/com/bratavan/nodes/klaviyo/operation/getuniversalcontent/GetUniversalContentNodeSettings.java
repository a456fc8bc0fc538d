/*
 * Dialog settings for the universal content request: a required id, an optional list of
 * sparse-field names, the revision header value and the result format. The sparse-field list uses
 * its own persistor that stores plain strings under one key. The other fields use the default
 * persistence, and older settings without a key load defaults or are migrated. The result format
 * holds the identifier of one entry in MAPPERS, which getResponseMapper resolves and the choices
 * provider offers. The node model calls validateSettings, getResponseMapper and getResponseType
 * from configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getuniversalcontent;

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

class GetUniversalContentNodeSettings implements DefaultNodeSettings {

	/**
	 * Starts as null, so a fresh node fails validation until an id is entered. loadDefaultIfAbsent
	 * lets settings saved without this key still load.
	 */
	@Widget(title = "Id", description = "The ID of the universal content\n")
	@Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

    /**
     * Wraps one field name so the dialog can show the list as rows, each with a dropdown of the
     * allowed names.
     */
    static final class Fields_Template_Universal_Content implements WidgetGroup {

	    @Widget(title = "", description = "")
		@ChoicesProvider(Fields_Template_Universal_ContentChoicesProvider.class)
	    String text;

	    Fields_Template_Universal_Content() {
	    }

	    Fields_Template_Universal_Content(String text) {
	        this.text = text;
	    }

		/**
		 * Stores the rows as one flat string array instead of nested per-row settings. For
		 * example, rows name and created save as ["name","created"], and load wraps each string
		 * back into a row.
		 */
		private static final class Fields_Template_Universal_ContentPersistor implements NodeSettingsPersistor<Fields_Template_Universal_Content[]> {
		    static String CONFIG_KEY = "fieldsTemplateUniversalContent";
		    @Override
		    public Fields_Template_Universal_Content [] load(final NodeSettingsRO settings) throws InvalidSettingsException {
		        // A missing key surfaces as an InvalidSettingsException from getStringArray.
		        return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Template_Universal_Content::new).toArray(Fields_Template_Universal_Content[]::new);
		    }

		    @Override
		    public void save(final Fields_Template_Universal_Content [] obj, final NodeSettingsWO settings) {
		        final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
		        settings.addStringArray(CONFIG_KEY, stringArray);
		    }

		    @Override
		    public String[][] getConfigPaths() {
		        // Reports the single key this field occupies in the stored settings.
		        return new String[][]{{CONFIG_KEY}};
		    }

		}

	    /**
	     * The dropdown offers the fixed name list below, in its declared order.
	     */
	    private static final class Fields_Template_Universal_ContentChoicesProvider implements StringChoicesProvider {
	        @Override
	        public List<String> choices(final DefaultNodeSettingsContext context) {
	            return Arrays.asList(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES);
	        }
	    }
	}

	/**
	 * Marker that links the checkbox value to the Effect that shows or hides the field list.
	 */
	private static final class FieldsTemplateUniversalContentEnabledRef implements BooleanReference { }

    /**
     * Only when this is true does the model add the fields query parameters. The list itself is
     * saved either way.
     */
    @Widget(title = "Set Fields[template Universal Content]", description = "Enable to set the optional field <b>Fields[template Universal Content]</b>")
    @ValueReference(FieldsTemplateUniversalContentEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateUniversalContentEnabled = false;

    /**
     * Shown only while the checkbox is on. It defaults to one row holding the first allowed name,
     * "name", which is available because the static array is set up before any instance.
     */
    @Widget(title = "Fields[template Universal Content]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTemplateUniversalContentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Template_Universal_Content.Fields_Template_Universal_ContentPersistor.class)
    Fields_Template_Universal_Content[] fieldsTemplateUniversalContent = new Fields_Template_Universal_Content[] {
		new Fields_Template_Universal_Content(FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES[0])
    };

    /**
     * Allowed sparse-field names, with dots marking nested attribute paths. Array order is the
     * dropdown order, and element 0 is the default row.
     */
    private static final String[] FIELDS_TEMPLATE_UNIVERSAL_CONTENT_VALUES = new String[] { "name", "definition", "definition.content_type", "definition.type", "definition.data", "definition.data.content", "definition.data.display_options", "definition.data.display_options.show_on", "definition.data.display_options.visible_check", "definition.data.display_options.content_repeat", "definition.data.display_options.content_repeat.repeat_for", "definition.data.display_options.content_repeat.item_alias", "definition.data.styles", "definition.data.styles.background_color", "definition.data.styles.block_background_color", "definition.data.styles.block_border_color", "definition.data.styles.block_border_style", "definition.data.styles.block_border_width", "definition.data.styles.block_padding_bottom", "definition.data.styles.block_padding_left", "definition.data.styles.block_padding_right", "definition.data.styles.block_padding_top", "definition.data.styles.color", "definition.data.styles.extra_css_class", "definition.data.styles.font_family", "definition.data.styles.font_size", "definition.data.styles.font_style", "definition.data.styles.font_weight", "definition.data.styles.inner_padding_bottom", "definition.data.styles.inner_padding_left", "definition.data.styles.inner_padding_right", "definition.data.styles.inner_padding_top", "definition.data.styles.letter_spacing", "definition.data.styles.line_height", "definition.data.styles.mobile_stretch_content", "definition.data.styles.text_align", "definition.data.styles.text_decoration", "definition.data.styles.text_table_layout", "created", "updated", "screenshot_status", "screenshot_url" };

    /**
     * Sent unchanged as the revision request header. The default applies to new nodes and to
     * settings saved without this key.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Holds a mapper identifier and defaults to MAPPERS[0], the structured table mapper.
     */
    @Widget(title = "Result Format", description =
		"<p>Specify how the response should be mapped to the table output. "
		+ "The following formats are available:</p>\n"

		+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
			"and columns.</p>\n" +
			"<ul>\n" +
			"\t<li><b>Type:</b> </li>\n" +
			"\t<li><b>Id:</b> The ID of the universal content</li>\n" +
			"\t<li><b>Attributes:</b> </li>\n" +
			"\t<li><b>Links:</b> </li>\n" +
			"</ul>\n"

		+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"

		+ "<ul>\n"
		+ "\t<li><b>body:</b> Response body</li>\n"
		+ "\t<li><b>status:</b> HTTP status code</li>\n"
		+ "</ul>\n"
		)
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Index 0 is the default format, and the choice list shows both mappers in this order. The
	 * Jolt shift moves data.type, data.id, data.attributes and data.links into row 0, columns 0 to
	 * 3, matching the four body columns in the order they are added. For example,
	 * {"data":{"type":"x","id":"7",...}} gives the row "x", "7", then the attributes and links as
	 * JSON cells. The second mapper returns the body without reshaping it.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) // data.type
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) // data.id
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) // data.attributes
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) // data.links
			.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	/**
	 * Each choice value is a mapper identifier and its label is that mapper's label, so any value
	 * picked here matches an entry in getResponseMapper.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
				.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
				.toList();
		}
	}

	/**
	 * Settings saved without a resultFormat key load as "raw_response" instead of the structured
	 * default.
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
     * Linear search by identifier. If resultFormat matches no mapper, for instance a stored value
     * outside the identifiers, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
    	return Arrays.stream(MAPPERS)
    		.filter(m -> m.identifier().equals(resultFormat))
    		.findFirst()
    		.orElseThrow();
    }

    /**
     * Checks only that the values are present; the content of the id and the revision format are
     * not checked.
     */
    void validateSettings() throws InvalidSettingsException {
    	if (id == null || id.isEmpty()) throw new InvalidSettingsException("Value for “Id” is required.");
    	if (revision == null || revision.isEmpty()) throw new InvalidSettingsException("Value for “Revision” is required.");
		if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * A fixed media type serves as both the accept header and the type given to the mapper for the
     * spec and the table.
     */
    String getResponseType() {
    	return "application/vnd.api+json";
    }
}
