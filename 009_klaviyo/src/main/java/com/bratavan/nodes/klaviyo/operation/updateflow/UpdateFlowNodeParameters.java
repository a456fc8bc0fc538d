/*
 * Holds the dialog settings for the Update Flow node and turns them into a PATCH request for
 * /api/flows/{id}. Annotated fields define the dialog widgets and how they are stored, and the
 * optional fields[flow] list uses its own persistor to store itself as a plain string array. A
 * static list of response mappers, sorted by priority, supplies the Result Format choices and also
 * the mapper picked when the request is built. validate rejects missing required text, and
 * getRequestParams then assembles the path, query and header parameters, the JSON body and the
 * response mapping.
 */
package com.bratavan.nodes.klaviyo.operation.updateflow;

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

/**
 * Node parameters for Update Flow.
 */
@SuppressWarnings({"nls", "restriction"})
final class UpdateFlowNodeParameters implements HttpRequestNodeParameters {

	/*
	 * ============================================================
	 * === PARAMETER DEFINITION ===================================
	 * ============================================================
	 */

	@Widget(title = "Id", description = """
			ID of the Flow to update. Ex: XVTP5Q
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	// This flag does two jobs: its reference shows or hides the Fields[flow] array in the dialog,
	// and getRequestParams sends fields[flow] query parameters only when it is true. Entries that
	// are hidden stay saved but are not sent.
	@Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
	@ValueReference(FieldsFlowEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsFlowEnabled = false;

	// Marker type that ties the checkbox value to the Effect predicate on fieldsFlow; it has no
	// body and only serves as the key.
	private static final class FieldsFlowEnabledRef implements BooleanReference {
	}

	static final class Fields_Flow implements WidgetGroup {

		/**
		 * One array element; the empty title and description reduce each row of the horizontal
		 * array to a bare dropdown whose options come from the provider below.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_FlowChoicesProvider.class)
		String text;

		private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Returns the same fixed list that seeds the default, so the options are archived,
				// created, id, name, status, trigger_type and updated whatever the node's input.
				return Arrays.asList(FIELDS_FLOW_VALUES);
			}
		}

		Fields_Flow() {
			this(null);
		}

		Fields_Flow(final String text) {
			this.text = text;
		}
	}

	private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {

		/**
		 * Default for a new or missing list: the first entry of FIELDS_FLOW_VALUES, which is
		 * "archived".
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];

		static final String CONFIG_KEY = "fieldsFlow";

		@Override
		public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// getStringArray falls back to the one-element default when the key is absent, so
			// settings without this key load as a single "archived" element; each stored string
			// becomes one Fields_Flow wrapper.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
					.map(Fields_Flow::new)
					.toArray(Fields_Flow[]::new);
		}

		@Override
		public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
			// Flattens the wrappers back to their text values in array order, under the same key
			// that load reads.
			String[] stringArray = Arrays.stream(obj)
					.map(s -> s.text)
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key written by save, which maps this field to its stored setting.
			return new String[][] {
					{ CONFIG_KEY }
			};
		}
	}

	@Widget(title = "Fields[flow]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_FlowPersistor.class)
	Fields_Flow[] fieldsFlow = { new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE) };

	// Serves both as the choices list and, through DEFAULT_ELEMENT_VALUE, as the default, so
	// reordering it changes the default element.
	private static final String[] FIELDS_FLOW_VALUES = {"archived", "created", "id", "name", "status", "trigger_type", "updated"};

	// Sent as the revision header on every request; the default fixes which API revision is called
	// unless the user changes it.
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	@Widget(title = "Body", description = """
						
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
	String body = null;

	// Stores the identifier of one entry in MAPPERS. The migration handles loading older settings,
	// and the default is whichever mapper sorts first by priority.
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
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(UpdateFlowNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/*
	 * ============================================================
	 * === RESULT FORMATS =========================================
	 * ============================================================
	 */

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
		// data.links to positions 0 to 4 of the first row, in the same order as the five columns
		// added below. For example, a body {"data":{"type":"flow","id":"X"}} yields one row with
		// Type "flow" and Id "X".
		MAPPERS.add(
				new TransformToTableMapper.Builder()
						.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
						.addBodyColumn(
								new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
						.addBodyColumn(
								new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
						.build());
		// The second mapper returns the response body instead of a parsed table.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers registered for the operation id update_flow, so the list can hold more
		// than two entries.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_flow"));
		// Sorting by priority decides the dropdown order and, through MAPPERS.get(0), the default
		// result format. List.sort is stable, so mappers with equal priority keep the insertion
		// order above.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class UpdateFlowNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the shared static list itself, so the choices shown and the mapper picked at
			// request time come from the same sorted list.
			return MAPPERS;
		}
	}

	/*
	 * ============================================================
	 * === VALIDATION =============================================
	 * ============================================================
	 */

	@Override
	public void validate() throws InvalidSettingsException {
		// Each check catches only null and the empty string, so a value of spaces passes. The
		// checks run in order and only the first missing field is reported.
		if (this.id == null || this.id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (this.revision == null || this.revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/*
	 * ============================================================
	 * === REQUEST CREATION =======================================
	 * ============================================================
	 */

	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder b = new HttpRequestParams.Builder();
		b.setMethod("PATCH");
		// The {id} placeholder is filled by the PATH parameter named id that is added next.
		b.setPath("/api/flows/{id}");
		// parameters
		b.addParam(new Param(ParamType.PATH, "id", this.id));
		// Adds one fields[flow] query parameter per array element, in array order; for example,
		// elements name and status give two parameters. When the flag is off, none are sent,
		// whatever the array holds.
		if (this.fieldsFlowEnabled) {
			Arrays.stream(this.fieldsFlow).forEach(value -> b
					.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text))
			);
		}
		b.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		b.setBodyType(BodyType.JSON);
		// The body text is passed on as entered; it is not parsed or checked as JSON here.
		b.setJsonBody(this.body);
		// response settings
		b.setResponseType("application/vnd.api+json");
		// Selects the mapper whose identifier equals resultFormat from the same list offered in
		// the dialog.
		b.pickResponseMapper(MAPPERS, this.resultFormat);
		return b.build();
	}
}
