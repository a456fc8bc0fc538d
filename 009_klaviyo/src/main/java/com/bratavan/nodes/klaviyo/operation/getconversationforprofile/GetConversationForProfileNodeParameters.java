/*
 * Holds the settings of the "get conversation for profile" request and turns them into HTTP
 * request parameters. The dialog widgets come from the annotations: a required profile id, an
 * optional list of sparse-field names shown only when its checkbox is ticked, a required revision
 * header and a choice of result format. validate() rejects null or empty required strings.
 * getRequestParams() then builds a GET request that fills in the path, query and header parameters
 * and picks the response mapper named by resultFormat. MAPPERS is filled and sorted in a static
 * block, so the choices list and the default format share that one ordered list.
 */
package com.bratavan.nodes.klaviyo.operation.getconversationforprofile;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetConversationForProfileNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Stores the field-name array as a plain string array under one key, since each element is a
	 * widget group rather than a string.
	 */
	private static final class Fields_ConversationPersistor implements NodeParametersPersistor<Fields_Conversation[]> {
		/**
		 * Evaluated when this nested class is initialized, so the outer FIELDS_CONVERSATION_VALUES
		 * array is already set despite being declared further down.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CONVERSATION_VALUES[0];
		static final String CONFIG_KEY = "fieldsConversation";

		@Override
		public Fields_Conversation[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, loading yields a one-element array holding the first allowed
			// value. A saved empty array loads back as empty and is not replaced by the default.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE})) //
					.map(Fields_Conversation::new) //
					.toArray(Fields_Conversation[]::new);
		}

		@Override
		public void save(final Fields_Conversation[] obj, final NodeSettingsWO settings) {
			// Only the text of each element is kept, in array order, so save and load round-trip
			// the selection order.
			final String[] stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the single settings key this persistor writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][] {{CONFIG_KEY}};
		}
	}

	/**
	 * One entry of the field-name array, wrapped so that each entry gets its own dropdown in the
	 * array widget.
	 */
	static final class Fields_Conversation implements WidgetGroup {

		/**
		 * Offers exactly the entries of FIELDS_CONVERSATION_VALUES, in declaration order.
		 */
		private static final class Fields_ConversationChoicesProvider implements StringChoicesProvider {
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_CONVERSATION_VALUES);
			}
		}

		/**
		 * Leaves text null. No code shown here calls it, hence the unused suppression.
		 */
		@SuppressWarnings("unused")
		Fields_Conversation() {
		}

		Fields_Conversation(final String text) {
			this.text = text;
		}

		/**
		 * The empty title and description leave only the dropdown visible on each horizontal array
		 * row.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_ConversationChoicesProvider.class)
		String text;
	}

	/**
	 * Starts as null, so a freshly created node fails validate() until an id is entered. The
	 * widget only checks for non-empty input, so whitespace passes.
	 */
	@Widget(title = "Id", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	/**
	 * Marker that links the checkbox value to the visibility effect on the array below.
	 */
	private static final class FieldsConversationEnabledRef implements BooleanReference {
	}

	/**
	 * Controls both whether the array widget is shown and whether getRequestParams() sends its
	 * values.
	 */
	@Widget(title = "Set Fields[conversation]", description = "Enable to set the optional field <b>Fields[conversation]</b>")
	@ValueReference(FieldsConversationEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsConversationEnabled = false;

	/**
	 * When the checkbox is off, the entries are hidden but still saved, and they are not sent.
	 */
	@Widget(title = "Fields[conversation]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsConversationEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_ConversationPersistor.class)
	Fields_Conversation[] fieldsConversation = {new Fields_Conversation(Fields_ConversationPersistor.DEFAULT_ELEMENT_VALUE)};

	/**
	 * The allowed sparse-field names. The first entry is the default element for new nodes and for
	 * settings that lack the key.
	 */
	private static final String[] FIELDS_CONVERSATION_VALUES = {
        "channel",
        "id",
	};

	/**
	 * Sent as the revision header. validate() rejects null or empty values, but the format is not
	 * checked here.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier, not an index. The default is the identifier of whichever mapper
	 * sorts first in MAPPERS.
	 */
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
	@ChoicesProvider(GetConversationForProfileNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Exposes the same MAPPERS list to the dialog, so the choices match what getRequestParams()
	 * can pick from.
	 */
	private static final class GetConversationForProfileNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled only in the static block below. The default resultFormat reads index 0 at
	 * construction, so the list must be non-empty by then.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift copies data.type, data.id, data.attributes, data.relationships and
		// data.links into cells 0 to 4 of row 0. The columns added below take those indices in
		// order. For example, a body with data.type "conversation" and data.id "x1" produces one
		// row with Type "conversation" and Id "x1", and the remaining three cells hold JSON.
		MAPPERS.add(new TransformToTableMapper.Builder() //
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")//
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build());
		// The raw mapper, returning the body.
		MAPPERS.add(new SimpleResponseMapper.Builder() //
			.withBody() //
				.build());
		// Appends any extension-supplied mappers registered for this operation id. There may be
		// none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_conversation_for_profile"));
		// Sorting by priority decides both the order of the choices and the default format, so an
		// extension mapper with a lower priority value becomes the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks the fields in order and throws on the first null or empty one: id, then revision,
	 * then resultFormat.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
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

	/**
	 * Assembles the request from the current field values. It assumes validate() has passed, since
	 * a null id is passed on unchanged.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

		builder.setMethod("GET");
		builder.setPath("/api/profiles/{id}/conversation");
		// Fills the {id} placeholder in the path template above.
		builder.addParam(new Param(ParamType.PATH, "id", id));

		// Each selected entry becomes its own repeated fields[conversation] query parameter, in
		// array order. Duplicates are sent as they are, and an empty array adds nothing.
		if (fieldsConversationEnabled) {
			Arrays.stream(fieldsConversation)
					.forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[conversation]", value.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Chooses, from the same sorted list the dialog offered, the mapper whose identifier
		// matches resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
