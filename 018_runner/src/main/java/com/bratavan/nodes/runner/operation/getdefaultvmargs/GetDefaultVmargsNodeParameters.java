/*
 * Holds the settings of the Get Default Vmargs node and turns them into a GET request on the
 * environment vmargs path. A checkbox decides whether the optional KNIME version is sent. Through
 * KnimeVersionEnabledRef, the same checkbox shows or hides the version field in the dialog.
 * getRequestParams reads the checkbox again to decide whether to add the query parameter. MAPPERS
 * is shared by the format choices and by pickResponseMapper, so the two stay in step.
 */
package com.bratavan.nodes.runner.operation.getdefaultvmargs;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class GetDefaultVmargsNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Set KNIME Version", description = "Enable to set the optional field <b>KNIME Version</b>")
    @ValueReference(KnimeVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean knimeVersionEnabled = false;

    /**
     * An empty marker type that names the checkbox value, so the Effect on knimeVersion can refer
     * to it.
     */
    private static final class KnimeVersionEnabledRef implements BooleanReference {
    }

    @Widget(title = "KNIME Version", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = KnimeVersionEnabledRef.class, type = Effect.EffectType.SHOW)
    String knimeVersion = null;

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetDefaultVmargsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private final static class GetDefaultVmargsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public java.util.List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Raw-body mapper first, then any extension mappers for GetDefaultVmargs. If none match, the
     * raw-body mapper is the only choice.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetDefaultVmargs"));
        // The stable sort keeps insertion order among mappers of equal priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is required here; the KNIME version is optional and is not
        // checked.
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
        final HttpRequestNodeParameters.HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/environment/vmargs");
        // For example, with the checkbox on and version 5.2 entered, a knimeVersion query
        // parameter carries 5.2. With the checkbox off, the request carries no parameters.
        if (this.knimeVersionEnabled) {
            builder.addParam(new Param(HttpRequestNodeParameters.ParamType.QUERY, "knimeVersion", this.knimeVersion));
        }
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
