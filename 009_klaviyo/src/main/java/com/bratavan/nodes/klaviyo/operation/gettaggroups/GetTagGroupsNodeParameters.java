/*
 * Describes the settings of a node that lists tag groups with a GET to /api/tag-groups and turns
 * them into a request description. Each optional query parameter is a pair of fields: a boolean
 * toggle, exposed through a BooleanReference so the dialog shows the value field only while the
 * toggle is on, and the value itself. getRequestParams sends a parameter only when its toggle is
 * set, but always sends the revision header. validate checks only revision and resultFormat. The
 * multi-valued sparse-fieldset setting has its own element type and persistor, which store its
 * entries as a plain string array.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroups;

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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class GetTagGroupsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the four keys in SORT_VALUES, covering id and name, each with and without a leading
     * minus.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

    	@Override
        public List<String> choices(NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }

    }


    /**
     * Stores the array of wrapper objects under a single key as a string array, and rebuilds the
     * wrappers from that array on load.
     */
    private static final class Fields_Tag_GroupPersistor implements NodeParametersPersistor<Fields_Tag_Group[]> {
        /**
         * The first entry of FIELDS_TAG_GROUP_VALUES. It serves as the field's initial single
         * element and as the fallback when loading.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_GROUP_VALUES[0];
        static final String CONFIG_KEY = "fieldsTagGroup";

		@Override
		public String[][] getConfigPaths() {
			// A single path, matching the one key that load and save use.
			return new String[][]{{CONFIG_KEY}};
		}

		@Override
		public Fields_Tag_Group[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// When the key is absent from the settings, load yields one element holding the
			// default value rather than an empty array.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
				.map(Fields_Tag_Group::new)
                .toArray(Fields_Tag_Group[]::new);
		}

		@Override
		public void save(final Fields_Tag_Group[] obj, final NodeSettingsWO settings) {
			// Only each element's text is kept. An empty array is saved as an empty string array,
			// so the key exists and loads back empty rather than as the default.
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}
	}

    /**
     * Wraps one field name so the array widget can show each entry as its own row with a dropdown
     * of allowed names.
     */
    static final class Fields_Tag_Group implements WidgetGroup {

        private static final class Fields_Tag_GroupChoicesProvider implements StringChoicesProvider {

	        @Override
	        public List<String> choices(NodeParametersInput context) {
	            return Arrays.asList(GetTagGroupsNodeParameters.FIELDS_TAG_GROUP_VALUES);
	        }

        }

        /**
         * The empty title and description give each array row no label of its own, leaving only
         * the dropdown.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
        String text;

        /**
         * Used when an element is created without a value, in which case text stays null until one
         * is chosen.
         */
        Fields_Tag_Group() {}

        Fields_Tag_Group(String text) {
            this.text = text;
        }


    }


	/**
	 * Off by default, so the fields[tag-group] parameter is left out unless the user switches it
	 * on.
	 */
	@Widget(
      title = """
          Set Fields[tag Group]""",
      description = """
          Enable to set the optional field <b>Fields[tag Group]</b>"""
    )
	@ValueReference(FieldsTagGroupEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsTagGroupEnabled = false;


	private static final class FieldsTagGroupEnabledRef implements BooleanReference {}


	/**
	 * Starts with one element, so switching the toggle on sends fields[tag-group] with the default
	 * name unless the user edits the list.
	 */
	@Widget(
      title = """
          Fields[tag Group]""",
      description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsTagGroupEnabledRef.class,type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Tag_GroupPersistor.class)
    Fields_Tag_Group[] fieldsTagGroup = {
        new Fields_Tag_Group(Fields_Tag_GroupPersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * The allowed field names for the sparse fieldset, used as the dropdown choices for every
     * element.
     */
    private static final String[] FIELDS_TAG_GROUP_VALUES = {
        "default",
        "exclusive",
        "id",
        "name"
    };


	@Widget(
      title = """
          Set Filter""",
      description = """
          Enable to set the optional field <b>Filter</b>"""
    )
	@ValueReference(FilterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;


	private static final class FilterEnabledRef implements BooleanReference {}


	/**
	 * A free-text expression passed through unchanged as the filter query value. The fields and
	 * operators listed in the description are not checked in this class.
	 */
	@Widget(
      title = """
          Filter""",
      description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt><br/><tt>exclusive</tt>: <tt>equals</tt><br/><tt>default</tt>: <tt>equals</tt>
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class,type = Effect.EffectType.SHOW)
	String filter = null;


	@Widget(
      title = """
          Set Page[cursor]""",
      description = """
          Enable to set the optional field <b>Page[cursor]</b>"""
    )
	@ValueReference(PageCursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;


	private static final class PageCursorEnabledRef implements BooleanReference {}


	/**
	 * The cursor value is sent as given whenever its toggle is on.
	 */
	@Widget(
      title = """
          Page[cursor]""",
      description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class,type = Effect.EffectType.SHOW)
	String pageCursor = null;


	@Widget(
      title = """
          Set Page[size]""",
      description = """
          Enable to set the optional field <b>Page[size]</b>"""
    )
	@ValueReference(PageSizeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;


	private static final class PageSizeEnabledRef implements BooleanReference {}


	/**
	 * Kept between 1 and 25 by the two validation classes below. The default of 25 equals the
	 * maximum stated in the description.
	 */
	@Widget(
      title = """
          Page[size]""",
      description = """
          Default: 25. Min: 1. Max: 25.
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class,type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	int pageSize = 25;


	/**
	 * Gives the number widget its lower bound, returned as a double as the validation API
	 * requires.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

	    @Override
	    public double getMin() {
	        return 1;
	    }


	}


	/**
	 * Gives the number widget its upper bound, so values above 25 are flagged in the dialog.
	 */
	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

	    @Override
	    public double getMax() {
	        return 25;
	    }


	}


	@Widget(
      title = """
          Set Sort""",
      description = """
          Enable to set the optional field <b>Sort</b>"""
    )
	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sortEnabled = false;


	private static final class SortEnabledRef implements BooleanReference {}


	/**
	 * Defaults to "id", the first entry of SORT_VALUES. Declaring that static array after this
	 * instance field works because statics are initialised before any instance exists.
	 */
	@Widget(
      title = """
          Sort""",
      description = """
          For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SortEnabledRef.class,type = Effect.EffectType.SHOW)
	@ChoicesProvider(SortChoicesProvider.class)
	String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = {
        "id",
        "-id",
        "name",
        "-name"
    };


	/**
	 * Sent as the revision header on every request, whatever the toggles are set to.
	 */
	@Widget(
      title = """
          Revision""",
      description = """
          API endpoint revision (format: YYYY-MM-DD[.suffix])
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
	    minLengthValidation = PatternValidation.IsNotEmptyValidation.class
	)
	String revision = "2026-07-15";


    /**
     * Holds the identifier of one entry in MAPPERS. Its default is whichever mapper sorts first by
     * priority.
     */
    @Widget(title = """
        Result Format""", description = """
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
        """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetTagGroupsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();


    /**
     * Supplies MAPPERS to the dialog, so the choices match the identifiers getRequestParams can
     * look up.
     */
    private static final class GetTagGroupsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }


    private static final List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // The * matches each element of the data array, and [#2] uses the index matched two levels
        // up, which is that element's position, as the row number. For example, data[3].id lands
        // in rows[3][1]. Attributes, relationships and links go into JSON cells, so their nested
        // content is kept whole.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Mappers registered elsewhere for this operation id are appended to the two built-in
        // formats.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tag_groups"));
        // The stable sort by priority fixes the dialog order and the default resultFormat, and
        // keeps insertion order among mappers with equal priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
		// The optional fields need no check here because they are sent only when their toggles are
		// on.
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/tag-groups");
        // Each entry becomes its own fields[tag-group] query parameter, so the entries id and name
        // add two parameters with that name. An empty array adds none, even when the toggle is on.
        if (fieldsTagGroupEnabled) {
            Arrays.stream(fieldsTagGroup).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag-group]", value.text)));
        }
        if (filterEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
        	// pageSize is an int, so the parameter carries a number rather than text. Its 1 to 25
        	// range is enforced by the dialog widget, not by validate.
        	builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
        	builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // resultFormat is looked up among the identifiers in MAPPERS, the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
