/*
 * Holds the dialog settings for looking up a form through one of its versions and converts them
 * into an HTTP request description. The user supplies a form version ID, an optional set of sparse
 * fields for the returned form, and a revision header. validate rejects missing required values,
 * and getRequestParams builds a GET on the form-versions path from them. A static response-mapper
 * list, built and sorted by priority once at class load, drives the Result Format dropdown and
 * also selects how the response becomes a table.
 */
package com.bratavan.nodes.klaviyo.operation.getformforformversion;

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
import org.knime.core.data.def.StringCell.StringCellFactory;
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

final class GetFormForFormVersionNodeParameters implements HttpRequestNodeParameters {

	/**
	 * This is the version's ID, not the form's own. It starts null, so validate fails until one is
	 * entered.
	 */
	@Widget(title = "Id", description = """
		The ID of the form version
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;
	private static final class FieldsFormEnabledRef implements BooleanReference { }
	/**
	 * The list below is shown, and its entries are sent, only while this is on. Turning it off
	 * keeps the entries saved.
	 */
	@Widget(title = "Set Fields[form]", description = "Enable to set the optional field <b>Fields[form]</b>")
	@ValueReference(FieldsFormEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFormEnabled = false;

	/**
	 * Saves the rows as a flat string array under one key and rebuilds one Fields_Form per string
	 * on load.
	 */
	private static final class Fields_FormPersistor implements NodeParametersPersistor<Fields_Form[]> {
	
		/**
		 * This resolves to the first allowed name, "ab_test", and is used both for the initial row
		 * and for settings lacking the key.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VALUES[0];
		
		static final String CONFIG_KEY = "fieldsForm";
	
		@Override
		public Fields_Form[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key yields a single default row. A stored array, including an empty one,
			// is used exactly as saved.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})).map(Fields_Form::new).toArray(Fields_Form[]::new);
		}
	
		@Override
		public void save(final Fields_Form[] obj, final NodeSettingsWO settings) {
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}
	
		@Override
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	/**
	 * One row of the fields list, holding a single name chosen from the allowed values.
	 */
	static final class Fields_Form implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_FormChoicesProvider.class)
		String text;
	
		private static final class Fields_FormChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				return Arrays.asList(FIELDS_FORM_VALUES);
			}
		}
	
		Fields_Form() { }
	
		Fields_Form(final String text) {
			this.text = text;
		}
	}
	
	/**
	 * The initial single row means that switching the checkbox on immediately sends one field.
	 */
	@Widget(title = "Fields[form]", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFormEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_FormPersistor.class)
	Fields_Form[] fieldsForm = {
		new Fields_Form(Fields_FormPersistor.DEFAULT_ELEMENT_VALUE),
	};
	
	/**
	 * This list has six names, narrower than the form endpoint's list, because it omits definition
	 * and definition.versions. Element 0 is the default.
	 */
	private static final String[] FIELDS_FORM_VALUES = {
		"ab_test",
		"created_at",
		"id",
		"name",
		"status",
		"updated_at"
	};
			
	/**
	 * Passed through verbatim as the revision header. Only a non-empty check applies.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Filled before any instance is created, so the resultFormat initializer can safely read index
	 * 0.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The shift puts data.type, data.id, data.attributes, data.relationships and data.links
		// into cells 0 to 4 of one row. The five columns below must be added in that same order.
		// For example, a response whose data has type T and id 7 yields T, 7, then three JSON
		// cells. Other keys are discarded.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		// Appends any extension mappers returned for this operation id, after the structured and
		// raw mappers.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_form_for_form_version"));

		// The sort is stable and ascending. Ties keep the order added above, and the lowest
		// priority becomes the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class GetFormForFormVersionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Exposes the shared sorted list, so the choices appear in priority order.
			return MAPPERS;
		}
	}

	@Widget(title = "Result Format", description = """
		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		<p><b>Structured Table:</b> Returns a parsed table with data split into rows
		and columns.</p>
		<ul>
			<li><b>Type:</b> </li>
			<li><b>Id:</b> ID of the form. Generated by Klaviyo.</li>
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
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetFormForFormVersionNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	@Override
	public void validate() throws InvalidSettingsException {
		// Validation stops at the first empty or null value, checking Id, then Revision, then
		// Result Format. Whitespace-only text is accepted.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/form-versions/{id}/form");
		// The name "id" matches the {id} placeholder in the path above.
		builder.addParam(new Param(ParamType.PATH,"id",id));
		if (fieldsFormEnabled) {
			// Each row becomes a separate fields[form] query parameter, so three selected names
			// give three parameters. Nothing is added while the checkbox is off.
			Arrays.stream(fieldsForm).forEach(value -> builder.addParam(new Param(ParamType.QUERY,"fields[form]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER,"revision",revision));
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// The mapper is chosen from the same list the dropdown showed, using the stored
		// resultFormat identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();		
	}

}
