/*
 * Holds the dialog settings of the subject-classification node and turns them into a GET request
 * for /subject/scidir. There are six optional query filters, and each is a pair: a boolean toggle,
 * whose ValueReference drives an Effect that shows the value field, and the value itself.
 * getRequestParams sends a filter's value only while its toggle is on. The response type and
 * result format choices come from the static RESPONSE_TYPE_VALUES array and the MAPPERS list. The
 * field defaults, the choice providers and getRequestParams all read these same two statics.
 * validate only checks that a result format is set.
 */
package com.bratavan.nodes.library.scopus.operation.subjectclassificationsscidir;

import com.bratavan.nodes.library.scopus.ExtensionResponseMapper;
import com.bratavan.nodes.library.scopus.HttpRequestNodeParameters;
import com.bratavan.nodes.library.scopus.NodeParametersUtils;
import com.bratavan.nodes.library.scopus.ResponseMapper;
import com.bratavan.nodes.library.scopus.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoice;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;

/**
 * Registered as the parametersClass of SubjectClassificationsSciDirNodeFactory, which passes it to
 * the node model.
 */
final class SubjectClassificationsSciDirNodeParameters implements HttpRequestNodeParameters {

    /**
     * Off by default, so the code query parameter is left out. With loadDefaultIfAbsent, settings
     * saved without this key load as false.
     */
    @Widget(
        title = "Set Code",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, " +
            "hence it would only add noise to the node description."
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(CodeEnabledRef.class)
    boolean codeEnabled = false;

    /**
     * Has no members. It only gives the codeEnabled value a name, so the Effect on code can point
     * to it.
     */
    private static final class CodeEnabledRef implements BooleanReference {}

    @Widget(
        title = "Code",
        description = "Filter by code attribute (case-insensitive exact match).\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = CodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String code = null;

    /**
     * Uses the same toggle pattern as codeEnabled, here controlling the abbrev query parameter.
     */
    @Widget(
        title = "Set Abbrev",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, " +
            "hence it would only add noise to the node description."
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(AbbrevEnabledRef.class)
    boolean abbrevEnabled = false;

    private static final class AbbrevEnabledRef implements BooleanReference {}

    @Widget(
        title = "Abbrev",
        description = "Filter by abbreviation attribute (case-insensitive exact match).\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AbbrevEnabledRef.class, type = Effect.EffectType.SHOW)
    String abbrev = null;

    /**
     * Controls the detail query parameter. Unlike code and abbrev, its filter is a partial match.
     */
    @Widget(
        title = "Set Detail",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, " +
            "hence it would only add noise to the node description."
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(DetailEnabledRef.class)
    boolean detailEnabled = false;

    private static final class DetailEnabledRef implements BooleanReference {}

    @Widget(
        title = "Detail",
        description = "Filter by words in the detail attribute (case-insensitive partial match).\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DetailEnabledRef.class, type = Effect.EffectType.SHOW)
    String detail = null;

    /**
     * Controls the description query parameter, which is also a partial-match filter.
     */
    @Widget(
        title = "Set Description",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, " +
            "hence it would only add noise to the node description."
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(DescriptionEnabledRef.class)
    boolean descriptionEnabled = false;

    private static final class DescriptionEnabledRef implements BooleanReference {}

    @Widget(
        title = "Description",
        description = "Filter by words in the description attribute (case-insensitive partial match).\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = DescriptionEnabledRef.class, type = Effect.EffectType.SHOW)
    String description = null;

    /**
     * Controls the parentCode query parameter.
     */
    @Widget(
        title = "Set Parent Code",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, " +
            "hence it would only add noise to the node description."
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(ParentCodeEnabledRef.class)
    boolean parentCodeEnabled = false;

    private static final class ParentCodeEnabledRef implements BooleanReference {}

    @Widget(
        title = "Parent Code",
        description = "Filter by parentCode attribute (case-insensitive exact match).\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ParentCodeEnabledRef.class, type = Effect.EffectType.SHOW)
    String parentCode = null;

    /**
     * Controls the field query parameter, which chooses the returned attributes rather than
     * filtering rows.
     */
    @Widget(
        title = "Set Field",
        description = ""
    )
    @WidgetInternal(
        hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, " +
            "hence it would only add noise to the node description."
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FieldEnabledRef.class)
    boolean fieldEnabled = false;

    private static final class FieldEnabledRef implements BooleanReference {}

    /**
     * Unlike the other filters, this is a comma-separated list sent as a single query value. For
     * example, with the toggle on and the text code,detail, one field parameter carrying
     * code,detail is added.
     */
    @Widget(
        title = "Field",
        description = "Comma-separated list of specific fields to return. Overrides view.\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldEnabledRef.class, type = Effect.EffectType.SHOW)
    String field = null;

    @Widget(
        title = "Response Type",
        description = """
            Specify the response type. With <b>Auto-detect</b> – the default – the type is taken from the response itself, which
            is the appropriate choice whenever the API determines the type based on the request parameters; note that in this
            case the structure of the output table is only known once the node was executed. The following response types are
            available:
            <ul>
            	<li><tt>text/xml</tt></li>
            	<li><tt>application/xml</tt></li>
            	<li><tt>application/json</tt></li>
            </ul>
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @ChoicesProvider(ResponseTypeChoicesProvider.class)
    String responseType = "auto";

    private static final class ResponseTypeChoicesProvider implements StringChoicesProvider {
        @Override
        public List<StringChoice> computeState(final NodeParametersInput context) {
            // Ignores the context and builds the entries from the static RESPONSE_TYPE_VALUES each
            // time the dialog state is computed.
            return NodeParametersUtils.getResponseTypeChoices(RESPONSE_TYPE_VALUES);
        }
    }

    /**
     * getRequestParams passes this same array as the alternative response types, so the dropdown
     * and the request always see the same list.
     */
    private static final String[] RESPONSE_TYPE_VALUES = new String[] {"text/xml", "application/xml", "application/json"};

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SubjectClassificationsSciDirNodeParametersResponseMapperChoicesProvider.class)
    @Effect(predicate = SubjectClassificationsSciDirNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class SubjectClassificationsSciDirNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, so the dialog offers exactly the mappers that
            // getRequestParams picks from.
            return MAPPERS;
        }

    }

    /**
     * Its order matters, because element 0 supplies the default resultFormat.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The raw body and status mapper is always added, so the list is never empty and get(0)
        // succeeds even when no extension mapper matches.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers are looked up by the operation id string, the same string the factory
        // uses as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("subjectClassificationsSciDir"));
        // Sorts in ascending priority. List.sort is stable, so mappers with equal priority keep
        // insertion order and the raw mapper stays ahead of them. An extension whose priority
        // sorts below the raw mapper's becomes element 0, and therefore the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Rejects both null and the empty string. A non-empty value is not checked against MAPPERS
        // here.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Builds the request in a fixed order: method and path, then the enabled filters in
        // declaration order, then body type, response types and mapper.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/subject/scidir");
        // A filter is added only when its toggle is set, and its value is passed as stored. For
        // example, with only codeEnabled and detailEnabled on, two query parameters are added,
        // code first and then detail.
        if (codeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "code", code));
        }
        if (abbrevEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "abbrev", abbrev));
        }
        if (detailEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "detail", detail));
        }
        if (descriptionEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "description", description));
        }
        if (parentCodeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "parentCode", parentCode));
        }
        if (fieldEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "field", field));
        }
        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);
        // The chosen type, which may be auto, is passed unchanged. The full list of concrete types
        // follows as alternatives.
        builder.setResponseType(responseType);
        builder.setAlternativeResponseTypes(RESPONSE_TYPE_VALUES);
        // Resolves resultFormat against the same MAPPERS list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
