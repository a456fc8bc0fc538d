/*
 * Holds the user settings for the create-tag-group node and turns them into one HTTP request
 * description. The dialog offers an optional, toggle-gated list of sparse-fieldset names, a
 * revision header value, a JSON body and a choice of result format. getRequestParams assembles a
 * POST to /api/tag-groups from these values, adding query and header parameters and choosing a
 * response mapper by the stored result-format identifier. The static MAPPERS list backs both the
 * format choices shown in the dialog and the lookup at request time, so both see the same sorted
 * order.
 */
package com.bratavan.nodes.klaviyo.operation.createtaggroup;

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
final class CreateTagGroupNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that links the enable checkbox to the Effect on the field list, so the checkbox
     * value decides whether the list is shown.
     */
    private static final class FieldsTagGroupEnabledRef implements BooleanReference {
    }

    /**
     * Allowed sparse-fieldset names; element 0 also serves as the default element for both the
     * persistor and the field initializer.
     */
    private static final String[] FIELDS_TAG_GROUP_VALUES = new String[]{
			"default",
			"exclusive",
			"id",
			"name"
	};

    /**
     * One array element of the field list, wrapped in a group so the array widget can render each
     * entry as a single dropdown.
     */
    static final class Fields_Tag_Group implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
        String text;

        private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns a fixed-size list view over the shared array, so the dropdown offers the
                // same four names whatever the context.
                return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
            }
        }

        /**
         * Leaves text null; the one-argument form is the one used by the persistor and the default
         * initializer.
         */
        Fields_Tag_Group() {
        }

        Fields_Tag_Group(final String text) {
            this.text = text;
        }
    }

	/**
	 * Controls only the list's visibility and whether getRequestParams sends it; the list is still
	 * saved and keeps its values while hidden.
	 */
	@Widget(title = "Set Fields[tag Group]", description = "Enable to set the optional field <b>Fields[tag Group]</b>")
	@ValueReference(FieldsTagGroupEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagGroupEnabled = false;

	/**
	 * Stores the element array as one flat string array under a single settings key rather than as
	 * nested element settings.
	 */
	private static final class Fields_Tag_GroupPersistor implements NodeParametersPersistor<Fields_Tag_Group[]> {
		static final String CONFIG_KEY = "fieldsTagGroup";
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_GROUP_VALUES[0];

		@Override
		public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is missing, loading yields one element holding the default name; a stored
			// empty array stays empty.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
					.map(Fields_Tag_Group::new).toArray(Fields_Tag_Group[]::new);
		}

		@Override
		public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
			// Each element contributes its text in order, e.g. elements id and name are saved as
			// the array [id, name].
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][]{{CONFIG_KEY}};
		}
	}

	@Widget(title = "Fields[tag Group]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Tag_GroupPersistor.class)
	Fields_Tag_Group[] fieldsTagGroup = new Fields_Tag_Group[]{new Fields_Tag_Group(Fields_Tag_GroupPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Sent unchanged as the revision header; validate rejects null or empty, and the dialog also
     * requires a non-empty entry.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed through as the JSON request body without parsing here; it starts null, so a fresh
     * node has no body until one is entered.
     */
    @Widget(title = "Body", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier, not a display label; the default is whichever mapper sorts first,
     * which works because the static block has filled and sorted MAPPERS before any instance is
     * created.
     */
    @Widget(
        title = "Result Format",
        description = """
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateTagGroupNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Response mappers
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Structured table mapper with Jolt mapping
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());

        // Simple response mapper
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Additional mappers matching this operation
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_tag_group"));

        // Sort mappers by their priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    // Custom choices provider that utilizes our static response mappers list
    private static final class CreateTagGroupNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        /**
         * Gives the shared choices provider this class's list, so the dialog offers the same
         * mappers, in priority order, that getRequestParams searches.
         */
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return CreateTagGroupNodeParameters.MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only revision and result format are checked here; an empty string fails just like null.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/tag-groups");

			// Each selected name becomes its own query parameter under the same key, e.g. elements
			// id and name add fields[tag-group]=id and fields[tag-group]=name; with the toggle off
			// none are added even if the list has entries.
			if (fieldsTagGroupEnabled) {
				Arrays.stream(fieldsTagGroup).forEach(value -> builder.addParam(
						new Param(ParamType.QUERY, "fields[tag-group]", value.text)));
			}

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The body type is fixed to JSON, and the expected response media type is the JSON:API
        // one.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");

        // Picks the MAPPERS entry matching the stored identifier; the structured mapper shifts
        // data.type, data.id, data.attributes, data.relationships and data.links into columns 0 to
        // 4 of a single row.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
