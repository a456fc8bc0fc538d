/*
 * Holds the settings of the node that finds a tag's group and builds the matching GET request on
 * the tags path. validate insists on an ID, a revision and a result format. getRequestParams
 * places the tag ID in the path, adds one fields[tag-group] query value per list entry when
 * enabled, sets the revision header and chooses a response mapper. The static MAPPERS list, sorted
 * by priority, feeds the request builder, the format dropdown and the default format alike.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupfortag;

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

@SuppressWarnings("restriction")
final class GetTagGroupForTagNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Wraps one field name so that the array widget shows each entry as a dropdown restricted to
	 * the four allowed names.
	 */
	static final class Fields_Tag_Group implements WidgetGroup {

	    private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {
	        @Override
	        public List<String> choices(final NodeParametersInput context) {
	            return Arrays.asList(GetTagGroupForTagNodeParameters.FIELDS_TAG_GROUP_VALUES);
	        }
	    }

	    @Widget(title = "", description = "")
	    @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
	    String text;

	    /**
	     * The no-argument form leaves text null, while the persistor and the field default use the
	     * one-argument form.
	     */
	    Fields_Tag_Group() {}

	    Fields_Tag_Group(final String text) {
	        this.text = text;
	    }
	}

	/**
	 * Saves the field list as one string array under a single key and rebuilds the element objects
	 * from it on load.
	 */
	private static final class Fields_Tag_GroupPersistor implements NodeParametersPersistor<Fields_Tag_Group[]>{
	    /**
	     * Equals "default", the first allowed value, and is used both when the key is absent and
	     * for the initial list.
	     */
	    static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_GROUP_VALUES[0];
	    static final String CONFIG_KEY = "fieldsTagGroup";
		@Override
		public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// A missing key yields the one-element default array, so such settings load
			// ["default"] rather than an empty list.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)).
						map(Fields_Tag_Group::new).
						toArray(Fields_Tag_Group[]::new);
		}
		@Override
		public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
			final var stringArray =	Arrays.stream(obj).
									map(s -> s.text).
									toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}
		/**
		 * Exposes the one settings key written by this persistor.
		 */
		@Override
		public String[][] getConfigPaths() { return new String[][] { new String[] { CONFIG_KEY } }; }
	}
	/**
	 * Marker connecting the checkbox to the show effect on the field list.
	 */
	private static final class FieldsTagGroupEnabledRef implements BooleanReference {}

	GetTagGroupForTagNodeParameters() {}

	/**
	 * Tests the required text settings in order and stops at the first one that is null or empty.
	 * The field list is skipped because it is sent only when enabled.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
	    if(id == null || id.isEmpty()) { throw new InvalidSettingsException("Value for \u201cId\u201d is required."); }
	    if(revision == null || revision.isEmpty()) { throw new InvalidSettingsException("Value for \u201cRevision\u201d is required."); }
	    if(resultFormat == null || resultFormat.isEmpty()) { throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required."); }
	}

	@Override
	public HttpRequestParams getRequestParams(){
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/tags/{id}/tag-group");

		// The tag ID replaces the {id} placeholder in the path.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		// One query parameter is added per entry: a list of default, id and name adds three, and
		// an empty list adds none. While the checkbox is off, the stored list has no effect on the
		// request.
		if(fieldsTagGroupEnabled) {
			Arrays.stream(fieldsTagGroup).forEach(value ->
			    builder.addParam(new Param(ParamType.QUERY, "fields[tag-group]", value.text))
			);
		}
		// Revision is sent as a header, not as a query value.
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));

		// No body for this GET; the response is expected as JSON:API.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");

		// Picks the mapper whose identifier equals resultFormat from the list the dropdown shows.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	/**
	 * Supplies the result format choices from MAPPERS, keeping the dropdown and the request-time
	 * mappers in step.
	 */
	private static final class GetTagGroupForTagNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Field names offered in each dropdown; index 0 is the default element value.
	 */
	private static final String[] FIELDS_TAG_GROUP_VALUES = {
		"default",
		"exclusive",
		"id",
		"name"
	};

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// Structured table mapper. The shift spec moves data.type, id, attributes, relationships
		// and links into row 0 at indices 0 to 4, in the same order as the five columns added
		// below. A body {"data":{"id":"9","type":"tag-group"}} puts tag-group at index 0 (Type)
		// and 9 at index 1 (Id).
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")

				// Enable some default columns
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw response mapper that keeps the body.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends extension mappers registered for this operation identifier, possibly none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tag_group_for_tag"));
		// Ascending priority decides which mapper comes first and thus the default result format.
		// Because List.sort is stable, ties keep insertion order, with the built-ins ahead of the
		// extensions.
		MAPPERS.sort(Comparator.<ResponseMapper, Integer>comparing(ResponseMapper::priority));
	}

	/**
	 * Null at start, so validate fails until a tag ID is given.
	 */
	@Widget(title = "Id", description = "The Tag ID\n")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String id = null;

	/**
	 * Controls both whether the field list is visible and whether it is sent. Settings lacking
	 * this key load false.
	 */
	@Widget(title = "Set Fields[tag Group]", description = "Enable to set the optional field <b>Fields[tag Group]</b>")
	@ValueReference(FieldsTagGroupEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagGroupEnabled = false;

	/**
	 * Starts with a single "default" entry, the same value the persistor falls back to.
	 */
	@Widget(title = "Fields[tag Group]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Tag_GroupPersistor.class)
	@Migrate(loadDefaultIfAbsent = true)
	Fields_Tag_Group[] fieldsTagGroup = new Fields_Tag_Group[] { new Fields_Tag_Group(Fields_Tag_GroupPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Used as the revision header; an empty value fails validate.
	 */
	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2026-07-15";

	/**
	 * Stores a mapper identifier and defaults to the first mapper after sorting. Loading runs
	 * saved values through the shared response-mapper migration.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The Tag Group ID</li>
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
	@ChoicesProvider(GetTagGroupForTagNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();
}
