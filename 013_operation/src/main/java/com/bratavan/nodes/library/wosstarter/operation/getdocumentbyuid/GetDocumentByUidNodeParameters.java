/*
 * Holds the dialog settings for fetching one document by UID and turns them into an HTTP request
 * description. The framework fills the fields, and validate rejects a missing UID or result
 * format. getRequestParams then builds a GET on /documents/{uid} with the UID as a path parameter,
 * an optional detail query parameter and the chosen response mapper. The static MAPPERS list backs
 * both the Result Format choices and the mapper lookup, so the dropdown and the request draw from
 * the same entries.
 */
package com.bratavan.nodes.library.wosstarter.operation.getdocumentbyuid;

import com.bratavan.nodes.library.wosstarter.ExtensionResponseMapper;
import com.bratavan.nodes.library.wosstarter.HttpRequestNodeParameters;
import com.bratavan.nodes.library.wosstarter.NodeParametersUtils;
import com.bratavan.nodes.library.wosstarter.ResponseMapper;
import com.bratavan.nodes.library.wosstarter.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.experimental.widget.WidgetInternal;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Parameters of the node "Get Document by UID"
 */
@SuppressWarnings("restriction")
final class GetDocumentByUidNodeParameters implements HttpRequestNodeParameters {

    GetDocumentByUidNodeParameters() {
    }

    /**
     * Has no default value. Empty input is refused both by the text widget and by validate before
     * a request is built.
     */
    @Widget(title = "UID", description = "Web of Science unique identifier (Accession Number)\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String uid;

    /**
     * Referenced through DetailEnabledRef, so the dialog shows the Detail field only while this
     * box is checked. getRequestParams also sends detail only when this is true.
     */
    @Widget(title = "Set Detail", description = "")
    @WidgetInternal(hideControlInNodeDescription = "The title is self-explanatory and the same for every optional parameter, hence it would only add noise to the node description.")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(DetailEnabledRef.class)
    boolean detailEnabled;

    /**
     * Whenever detailEnabled is set, this is passed on as given; validate does not check it, so a
     * null or empty value is not caught here.
     */
    @Widget(title = "Detail", description = "it will returns the full data by default, if detail=short it returns the limited data\n")
    @Effect(predicate = DetailEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String detail;

    /**
     * The default is the identifier of the first mapper after sorting. MAPPERS is declared below
     * but is static, so it is filled at class load before any instance field initializer runs. The
     * migration converts result formats from older saved settings.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetDocumentByUidNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @Effect(predicate = GetDocumentByUidNodeParametersResponseMapperChoicesProvider.class, type = Effect.EffectType.SHOW)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Mutable list shared by all instances, filled once in the static block below and not changed
     * afterwards in this class.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The body-only simple mapper is added unconditionally, so the list has at least one entry
        // and MAPPERS.get(0) in the resultFormat default cannot fail.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getDocumentByUid"));
        // List.sort is stable, so mappers with equal priority keep their insertion order. The one
        // with the lowest priority value becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from MAPPERS. It is also the Effect predicate for that
     * field.
     */
    private static final class GetDocumentByUidNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final class DetailEnabledRef implements BooleanReference {
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // UID fills the path placeholder, so an empty value would produce a request for
        // /documents/ with no identifier.
        if (uid == null || uid.isEmpty()) {
            throw new InvalidSettingsException("Value for “UID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/documents/{uid}");

        builder.addParam(new Param(ParamType.PATH, "uid", uid));
        // The detail query parameter is added only when enabled; otherwise the request has the UID
        // path parameter alone.
        if (detailEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "detail", detail));
        }

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");

        // Selects the mapper from MAPPERS whose identifier equals the stored resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
