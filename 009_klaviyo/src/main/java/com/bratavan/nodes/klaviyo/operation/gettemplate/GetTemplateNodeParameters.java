/*
 * Describes the settings of a node that fetches one template by id over HTTP, and turns them into
 * a GET request. The id, the optional field lists and the revision header come from the dialog
 * fields. Each optional list is guarded by its own boolean toggle. The two string-array lists are
 * stored through custom persistors. The shared static MAPPERS list is built once in priority order
 * and serves three uses: the Result Format choices, that field's default, and the mapper picked
 * when the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplate;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetTemplateNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the fields selection as a flat string array under one settings key, so each element's
	 * text is saved on its own rather than as a nested group.
	 */
	private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {

		/**
		 * Resolves to the first entry of the allowed-values list, so a new or reset list starts
		 * with "amp".
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];

		static final String CONFIG_KEY = "fieldsTemplate";

		@Override
		public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, the default argument yields a one-element array, so the loaded
			// list holds a single "amp" entry rather than being empty.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Template::new)
					.toArray(Fields_Template[]::new);
		}

		@Override
		public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
			// Only each element's text is kept, so save and load round-trip the same strings in
			// the same order.
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Wraps one string so the array widget can show each entry as a dropdown row limited to the
	 * allowed field names.
	 */
	static final class Fields_Template implements WidgetGroup {

		private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_TEMPLATE_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_TemplateChoicesProvider.class)
		String text;

		Fields_Template() {
		}

		Fields_Template(final String text) {
			this.text = text;
		}

	}

	/**
	 * Mirrors the fields persistor for the additional-fields list, with its own key and a default
	 * of "definition".
	 */
	private static final class Additional_Fields_TemplatePersistor implements NodeParametersPersistor<Additional_Fields_Template[]> {

		static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_TEMPLATE_VALUES[0];

		static final String CONFIG_KEY = "additionalFieldsTemplate";

		@Override
		public Additional_Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Additional_Fields_Template::new)
					.toArray(Additional_Fields_Template[]::new);
		}

		@Override
		public void save(final Additional_Fields_Template[] obj, final NodeSettingsWO settings) {
			final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	/**
	 * Element row for the additional-fields list; its dropdown offers only the values in the
	 * additional-fields table.
	 */
	static final class Additional_Fields_Template implements WidgetGroup {

		private static final class Additional_Fields_TemplateChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(ADDITIONAL_FIELDS_TEMPLATE_VALUES);
			}

		}

		@Widget(title = "", description = "")
		@ChoicesProvider(Additional_Fields_TemplateChoicesProvider.class)
		String text;

		Additional_Fields_Template() {
		}

		Additional_Fields_Template(final String text) {
			this.text = text;
		}

	}

	@Widget(title = "Id", description = "The ID of template\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id;

	/**
	 * Its value reference drives the SHOW effect on the additional-fields list, so the list
	 * appears in the dialog only while this is checked.
	 */
	@Widget(title = "Set Additional Fields[template]", description = "Enable to set the optional field <b>Additional Fields[template]</b>")
	@ValueReference(AdditionalFieldsTemplateEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean additionalFieldsTemplateEnabled;

	private static final class AdditionalFieldsTemplateEnabledRef implements BooleanReference {
	}

	/**
	 * The array keeps its entries while hidden; getRequestParams ignores them unless the toggle is
	 * set.
	 */
	@Widget(title = "Additional Fields[template]", description = "Request additional fields not included by default in the response. Supported values: 'definition'\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AdditionalFieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Additional_Fields_TemplatePersistor.class)
	Additional_Fields_Template[] additionalFieldsTemplate = new Additional_Fields_Template[] { new Additional_Fields_Template(Additional_Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Holds the only choice offered for additional fields, which is also the persistor's default
	 * element.
	 */
	private static final String[] ADDITIONAL_FIELDS_TEMPLATE_VALUES = {
		"definition"
	};

	@Widget(title = "Set Fields[template]", description = "Enable to set the optional field <b>Fields[template]</b>")
	@ValueReference(FieldsTemplateEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTemplateEnabled;

	private static final class FieldsTemplateEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[template]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTemplateEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_TemplatePersistor.class)
	Fields_Template[] fieldsTemplate = new Fields_Template[] { new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed sparse-fieldset names; dotted entries address nested parts of the template
	 * definition. Order matters because entry 0 is the default element.
	 */
	private static final String[] FIELDS_TEMPLATE_VALUES = {
		"amp",
		"created",
		"definition",
		"definition.body",
		"definition.body.id",
		"definition.body.properties",
		"definition.body.properties.css_class",
		"definition.body.properties.id",
		"definition.body.sections",
		"definition.body.styles",
		"definition.body.styles.background_color",
		"definition.body.styles.width",
		"definition.id",
		"definition.styles",
		"definition.template_id",
		"editor_type",
		"html",
		"id",
		"name",
		"text",
		"updated"
	};

	/**
	 * Sent as a request header, not in the path; validate rejects it only when it is null or
	 * empty.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Filled once in the static block and shared by every instance, the choices provider and
	 * request building.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift spec copies data.type, data.attributes, data.id and data.links into cells 0 to
		// 3 of row 0, which yields one row whose cells follow the four body columns in that order.
		MAPPERS.add(
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"links\":\"rows[0][3]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build()
		);
		// Fallback mapper that returns the raw body, as described under Raw Response in the Result
		// Format help.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

		// Adds any extension mappers registered for this operation id; if none match, only the two
		// built-in mappers remain.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_template"));
		// Sorting by ascending priority fixes the order of the dropdown and decides which mapper
		// is element 0, the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Hands the sorted shared list to the generic provider, so the dropdown shows the same mappers
	 * that pickResponseMapper searches.
	 */
	private static final class GetTemplateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	/**
	 * Defaults to the identifier of the lowest-priority mapper after sorting. The migration maps
	 * stored values when settings are loaded.
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Id:</b> The ID of template</li>\n\t<li><b>Links:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetTemplateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Only checks presence of the three required strings. The optional lists are not checked here,
	 * since their dropdowns restrict the values.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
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

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/templates/{id}");
		// Fills the {id} placeholder in the path template with the raw id value.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// Each list entry becomes its own repeated query parameter; for example, entries
		// "definition" and "definition" would send the parameter twice.
		if (additionalFieldsTemplateEnabled) {
			Arrays.stream(additionalFieldsTemplate).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "additional-fields[template]", v.text)));
		}
		if (fieldsTemplateEnabled) {
			// With entries "name" and "html", two fields[template] parameters are added in list
			// order. When the toggle is off, the list is skipped even if it holds entries.
			Arrays.stream(fieldsTemplate).forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[template]", v.text)));
		}
		// The revision is added after the query params; it is the only header set here besides the
		// declared response type.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Finds the mapper in the shared list whose identifier matches the stored Result Format,
		// so the value must match an identifier in MAPPERS.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
