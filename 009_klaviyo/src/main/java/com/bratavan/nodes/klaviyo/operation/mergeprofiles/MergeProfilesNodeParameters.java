/*
 * Holds the dialog settings of the profile-merge node and turns them into one HTTP request
 * description. The framework fills the annotated fields, using the nested persistor for the array
 * of sparse-fieldset values. validate() checks the two required strings, and getRequestParams()
 * converts the fields into a method, a path, query parameters, a revision header, a JSON body and
 * a chosen response mapper. The static MAPPERS list is built and sorted once at class load, and it
 * is shared by the Result Format choices, that field's default and the mapper lookup at request
 * time.
 */
package com.bratavan.nodes.klaviyo.operation.mergeprofiles;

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

/**
 * Parameters of the 'MERGE_PROFILES' node.
 *
 */
@SuppressWarnings("restriction")
final class MergeProfilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the array of Fields_Profile elements as a plain string array under one settings key,
     * with one string per element in array order.
     */
    private static final class Fields_ProfilePersistor
            implements
                NodeParametersPersistor<Fields_Profile[]> {
        /**
         * Read from the first entry of FIELDS_PROFILE_VALUES when this nested class is
         * initialised, so with the list {"id"} the default is "id"; reordering that list changes
         * the default.
         */
        static final java.lang.String DEFAULT_ELEMENT_VALUE =
                MergeProfilesNodeParameters.FIELDS_PROFILE_VALUES[0];

        static final java.lang.String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // When the key is missing, the one-element default array is used, so settings without
            // it load as [id]; a stored empty array stays empty and yields no elements.
            final String[] value;
            value = settings.getStringArray(CONFIG_KEY,
                    new String[]{DEFAULT_ELEMENT_VALUE});
            return java.util.Arrays.stream(value)
                    .map(e -> new Fields_Profile(e))
                    .toArray(sz -> new Fields_Profile[sz]);
        }

        @Override
        public void save(final Fields_Profile[] obj,
                final NodeSettingsWO settings) {
            String[] value;
            // Each element contributes its text as is, so the saved array has as many entries as
            // the dialog shows, and load() rebuilds the same elements from it.
            value = java.util.Arrays.stream(obj).map(e -> e.text)
                    .toArray(sz -> new String[sz]);
            settings.addStringArray(CONFIG_KEY, value);
        }

        /**
         * Reports the single key written by save(), as a path that is one segment long.
         */
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * array element of type Fields_Profile
     */
    static final class Fields_Profile implements WidgetGroup {

        /**
         * Offers the fixed FIELDS_PROFILE_VALUES list as the choices for every element.
         */
        private static final class Fields_ProfileChoicesProvider
                implements
                    StringChoicesProvider {
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        /**
         * Title and description are empty because each element is one row of the array widget; the
         * enclosing array field supplies the visible title.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ProfileChoicesProvider.class)
        String text;

        /**
         * Leaves text null; load() and the field default both use the other constructor.
         */
        Fields_Profile() {
        }

        Fields_Profile(final java.lang.String text) {
            this.text = text;
        }
    }

    /**
     * Controls both the visibility of the fieldsProfile array and whether its values reach the
     * request; settings saved without this key load as false.
     */
    @Widget(title = "Set Fields[profile]",
            description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Marker type that ties the toggle's value to the SHOW effect on the array field.
     */
    private static final class FieldsProfileEnabledRef
            implements
                BooleanReference {
    }

    /**
     * Shown only while the toggle is on, but it keeps its values when hidden, and
     * getRequestParams() ignores them until the toggle is set again. The default holds one element
     * carrying the default choice.
     */
    @Widget(title = "Fields[profile]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
                 elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
                 addButtonText = "Add")
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile =
            {new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Must stay non-empty, because the persistor's default reads index 0 of it.
     */
    private static final java.lang.String[] FIELDS_PROFILE_VALUES = {"id"};

    /**
     * Sent as the revision header on every request; the dialog rejects an empty value, and
     * validate() rejects null or empty.
     */
    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
                     minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to null and is passed unchanged as the JSON request body; validate() does not look
     * at it.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
                     minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds the identifier of the chosen mapper. Its default is evaluated per instance, after the
     * static block has filled and sorted MAPPERS, so it is the identifier of whichever mapper
     * sorts first. Loading older settings goes through ResponseMapperMigration.
     */
    @Widget(
            title = "Result Format",
            description = ""
                    + "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                    + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                    + "and columns.</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>Type:</b> </li>\n"
                    + "\t<li><b>Id:</b> The ID of the destination profile that was merged into</li>\n"
                    + "\t<li><b>Links:</b> </li>\n"
                    + "</ul>\n"
                    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                    + "<ul>\n"
                    + "\t<li><b>body:</b> Response body</li>\n"
                    + "\t<li><b>status:</b> HTTP status code</li>\n"
                    + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(MergeProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Hands the same MAPPERS list to the shared choices provider, so the dialog offers exactly the
     * mappers the request can pick from.
     */
    private static final class MergeProfilesNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled only inside the static block; its order after sorting decides the default result
     * format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // A Jolt shift that copies data.type, data.id and data.links of the response into row 0,
        // columns 0, 1 and 2, matching the three body columns added next in that order. For a
        // response whose data has type t, id 42 and a links object, the table gets one row holding
        // t, 42 and the links object as a JSON cell.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"links\":\"rows[0][2]\"}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type",
                        StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id",
                        StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links",
                        JSONCellFactory.TYPE).createSpec()) //
                .build());
        // A raw-response mapper that keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Adds any extension-supplied mappers registered for the operation id merge_profiles; this
        // may add none.
        MAPPERS.addAll(
                ExtensionResponseMapper.matchingOperationId("merge_profiles"));
        // Sorts in ascending order of priority, so the mapper with the smallest priority value
        // ends up at index 0 and becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Applies validation rules to parameters.
     *
     * @throws InvalidSettingsException If validation fails.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Revision is checked before Result Format, so when both are missing only the Revision
        // message is reported.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Transforms parameters to request parameters.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // Builds a fresh request description on each call from the current field values; nothing
        // is cached between calls.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/profile-merge");

        // Each element adds its own fields[profile] query parameter, so two selected values send
        // the key twice rather than one joined value. With the toggle off, nothing is added
        // however many elements exist.
        if (fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile).forEach(
                    e -> builder.addParam(new Param(ParamType.QUERY,
                            "fields[profile]",
                            e.text)));
        }

        // Added after any query parameters, on every call and regardless of the toggle.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // The body is declared as JSON and set from the raw body string.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Selects the entry of MAPPERS whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
