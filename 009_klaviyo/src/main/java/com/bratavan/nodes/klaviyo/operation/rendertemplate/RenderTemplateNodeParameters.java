/*
 * Collects the settings for the template-render call and builds a POST request from them. The
 * request carries optional sparse-fieldset query parameters, a revision header, a JSON body taken
 * as written, and the response mapper picked by result format. The fields list is a boolean toggle
 * plus an array of dropdown rows. A custom persistor stores that array as a plain string array.
 * The toggle both shows the array in the dialog and decides whether its rows reach the request.
 * One static mapper list serves both the result-format choices and getRequestParams.
 */
package com.bratavan.nodes.klaviyo.operation.rendertemplate;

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

final class RenderTemplateNodeParameters implements HttpRequestNodeParameters {

	/**
	 * When false, the array is hidden and getRequestParams sends no fields[template] parameters,
	 * yet the stored rows keep their values.
	 */
	@Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
	@ValueReference(FieldsTemplateEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTemplateEnabled = false;

	/**
	 * Lets the Effect on the array field refer to this toggle's value.
	 */
	private static final class FieldsTemplateEnabledRef implements BooleanReference {
        // Marker class
    }

	/**
	 * Saves and loads all rows under one key as strings. A two-row selection is therefore stored
	 * as a plain list such as ["html", "text"] rather than as one nested entry per row.
	 */
	private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {

		/**
		 * Read when this nested class first initializes. By then the outer class has set
		 * FIELDS_TEMPLATE_VALUES, so the default is its first entry, "amp".
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];

		static final String CONFIG_KEY = "fieldsTemplate";

		@Override
		public Fields_Template[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent, the varargs default yields a one-element array holding the
			// default value, so such settings load as a single "amp" row. Otherwise each stored
			// string becomes one row, in stored order.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Template::new)
					.toArray(Fields_Template[]::new);
		}

		@Override
		public void save(Fields_Template[] obj, NodeSettingsWO settings) {
			// Keeps row order, so load restores the rows in the sequence they were saved.
			String[] stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor writes, so the framework can link the field to
			// its stored setting.
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * One dropdown row of the fields array; the choices provider limits its text to the entries of
	 * FIELDS_TEMPLATE_VALUES.
	 */
	static final class Fields_Template implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TemplateChoicesProvider.class)
		String text;

		private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_TEMPLATE_VALUES);
			}

		}

		/**
		 * The framework needs this no-argument constructor to create new rows, for example when
		 * Add is pressed.
		 */
		Fields_Template() {
			// Default constructor required for framework
		}

		Fields_Template(String text) {
			this.text = text;
		}

	}

	/**
	 * Defaults to one row holding the persistor's default value, the same result load gives when
	 * the setting is missing.
	 */
	@Widget(title = "Fields[template]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_TemplatePersistor.class)
	Fields_Template[] fieldsTemplate = new Fields_Template[] { new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * The allowed values for each row's dropdown. The first entry also serves as the default row
	 * value.
	 */
	private static final String[] FIELDS_TEMPLATE_VALUES = new String[] { "amp", "created", "editor_type", "html", "id", "name", "text", "updated" };

	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Sent as the JSON request body; this class neither parses nor checks its content.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String body = null;

    /**
     * Gives the dialog the same static list that getRequestParams resolves the result format
     * against.
     */
    private final static class RenderTemplateNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Defaults to the identifier of the mapper at index 0 after sorting. The static block runs
     * before any instance exists and adds two mappers itself, so the list is never empty here.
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RenderTemplateNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Before sorting, the order is the structured table mapper, then the raw mapper, then any
     * extension mappers for this operation id. The ascending priority sort is stable, so mappers
     * with equal priority keep that order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
		// The Jolt shift copies data.type, data.id, data.attributes and data.links from the
		// response into positions 0 to 3 of one row. These positions match the four body columns
		// added below, in the same order. For example, a response whose data.id is "abc" gives one
		// row with "abc" in the Id column.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// withBody adds the response body column next to the HTTP status, as the Result Format
		// description lists.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("render_template"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

	@Override
	public void validate() throws InvalidSettingsException {
		// Checks run in order and throw on the first failure, so only one missing value is
		// reported per call.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
	}
	
	@Override
	public HttpRequestParams getRequestParams() {
		var httpRequestParamsBuilder = new HttpRequestParams.Builder();
		httpRequestParamsBuilder.setMethod("POST");
		httpRequestParamsBuilder.setPath("/api/template-render");
		// Each row adds its own query parameter under the same name. Rows html and text give two
		// fields[template] entries, and repeated rows are sent as often as they appear.
		if (fieldsTemplateEnabled) {
			Arrays.stream(fieldsTemplate).forEach(value -> {
				httpRequestParamsBuilder.addParam(new Param(ParamType.QUERY, "fields[template]", value.text));
			});
		}
		httpRequestParamsBuilder.addParam(new Param(ParamType.HEADER, "revision", revision));
		httpRequestParamsBuilder.setBodyType(BodyType.JSON);
		httpRequestParamsBuilder.setJsonBody(body);
		// Declares the JSON:API media type as the response type of this request.
		httpRequestParamsBuilder.setResponseType("application/vnd.api+json");
		// Passes the sorted mapper list and the stored identifier to the builder, which chooses
		// how the response becomes the output table.
		httpRequestParamsBuilder.pickResponseMapper(MAPPERS, resultFormat);
		return httpRequestParamsBuilder.build();
	}
	
}
