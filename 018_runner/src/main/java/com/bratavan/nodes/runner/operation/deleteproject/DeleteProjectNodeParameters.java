/*
 * Holds the Delete Project node's settings and turns them into an HTTP request description.
 * Besides the project ID and the result format, there is an optional force value: the forceEnabled
 * checkbox both reveals the force choice in the dialog and decides whether that value is sent.
 * validate checks only the ID and the result format. getRequestParams then builds a DELETE on
 * /project/{id} with the ID as a path parameter, adds a force query parameter when enabled, sets
 * no body and passes the chosen format identifier with MAPPERS.
 */
package com.bratavan.nodes.runner.operation.deleteproject;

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
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class DeleteProjectNodeParameters
        implements HttpRequestNodeParameters {

    /**
     * Null until the user types a value, so validate rejects a new node. The not-empty text
     * validation also flags a blank entry in the dialog.
     */
    @Widget(title = "ID", description = """
\tStringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Acts as the switch for force. Through ForceEnabledRef it drives the SHOW effect on the force
     * widget, and getRequestParams reads it to decide whether force becomes a query parameter.
     */
    @Widget(title = "Set Force", description = """
Enable to set the optional field <b>Force</b>""")
    @ValueReference(ForceEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean forceEnabled = false;

    /**
     * Marker type that ties the forceEnabled value to the effect predicate on force. It needs no
     * members.
     */
    private static final class ForceEnabledRef implements BooleanReference {}

    /**
     * Held as a string rather than a boolean; its choices come from
     * NodeParametersUtils.BooleanChoicesProvider, and it is stored through ForcePersistor. It is
     * visible only while forceEnabled is set. Its value is sent unchanged, so ticking the checkbox
     * without picking anything sends the default "false".
     */
    @Widget(title = "Force", description = """
\tIf <tt>true</tt>, delete all related resources (environments, files,
schedules, runs, stats, and log data). If <tt>false</tt>, the
deletion will fail if there are any related resources.
Deletion of projects with runs which are in <tt>pending</tt>,
<tt>running</tt>, or <tt>canceling</tt> status is not allowed and will fail
in any case.
""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = ForceEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
    @Persistor(ForcePersistor.class)
    String force = "false";

    private static final class ForcePersistor extends NodeParametersUtils.BooleanChoicesPersistor
    {
        /**
         * The settings key under which ForcePersistor stores force. It is the same word as the
         * query parameter name used in getRequestParams.
         */
        static final String CONFIG_KEY = "force";

        @Override
        public String getConfigKey() {
            return CONFIG_KEY;
        }
    }

    /**
     * Defaults to the identifier of the first mapper after sorting. The static block has already
     * filled MAPPERS before any instance exists, and the simple mapper it always adds keeps get(0)
     * from failing.
     */
    @Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
\t<li><b>status:</b> HTTP status code</li>
</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteProjectNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class DeleteProjectNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("DeleteProject"));
        // Orders the mappers by ascending priority. The sort is stable, so ties keep their
        // insertion order and the simple mapper stays ahead of extension mappers with the same
        // priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();

        builder.setMethod("DELETE");
        builder.setPath("/project/{id}");

        // Uses the same name as the {id} placeholder in the path template.
        builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", this.id));

        // When the checkbox is off, no force parameter is added at all, so whatever the force
        // field holds has no effect on the request.
        if (this.forceEnabled)
        {
            builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.QUERY, "force", this.force));
        }

        builder.setBodyType(BodyType.NONE);

        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
