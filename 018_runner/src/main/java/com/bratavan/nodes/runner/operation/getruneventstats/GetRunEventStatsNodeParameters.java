/*
 * Holds the settings for the run event stats request and turns them into HTTP request parameters.
 * Three toggle and value pairs decide which of the from, to and project query parameters are sent.
 * The result format picks one response mapper from a shared, priority-sorted list. That list is
 * filled once in a static block, offered to the dialog through a choices provider, and looked up
 * again by getRequestParams. validate checks only the result format.
 */
package com.bratavan.nodes.runner.operation.getruneventstats;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

final class GetRunEventStatsNodeParameters implements HttpRequestNodeParameters {
        
	/**
	 * Each optional field is paired with a boolean toggle. The toggle's reference class drives the
	 * SHOW effect, so the value field is visible only while the toggle is on. getRequestParams
	 * reads the same toggle to decide whether the query parameter is sent.
	 */
	@Widget(title = "Set From", description = "Enable to set the optional field <b>From</b>")
    @ValueReference(FromEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean fromEnabled = false;
	
    /**
     * Marker type that links the From toggle to the effect on the From field; only its identity
     * matters, so it has no body.
     */
    private static final class FromEnabledRef implements BooleanReference {
    }
	
	@Widget(title = "From", description = 
			"""

			"""
    )
    @Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FromEnabledRef.class, type = Effect.EffectType.SHOW)
	String from = null;

	@Widget(title = "Set To", description = "Enable to set the optional field <b>To</b>")
    @ValueReference(ToEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean toEnabled = false;
	
    private static final class ToEnabledRef implements BooleanReference {
    }
	
	@Widget(title = "To", description = 
			"""

			"""
    )
    @Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ToEnabledRef.class, type = Effect.EffectType.SHOW)
	String to = null;

	@Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
    @ValueReference(ProjectEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
	boolean projectEnabled = false;
	
    private static final class ProjectEnabledRef implements BooleanReference {
    }
	
	@Widget(title = "Project", description = 
			"""
				\tStringified ObjectId (hexadecimal string with 24 characters).
				See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
				"""
    )
    @Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
	String project = null;

	/**
	 * Defaults to the identifier of the first mapper after sorting, the one with the lowest
	 * priority value. This works because static initialisation fills MAPPERS before any instance
	 * field initialiser runs.
	 */
	@Widget(title = "Result Format", description = 
			"""
				<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
				<p><b>Structured Table:</b> Returns a parsed table with data split into rows
				and columns.</p>
				<ul>
					<li><b>Buckets:</b> </li>
					<li><b>Summary:</b> </li>
					<li><b>Distribution:</b> </li>
				</ul>
				<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
				<ul>
					<li><b>body:</b> Response body</li>
					<li><b>status:</b> HTTP status code</li>
				</ul>
				""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetRunEventStatsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
    	// The Jolt shift copies the top-level buckets, summary and distribution values into row 0,
    	// columns 0 to 2. A response holding all three keys therefore becomes a single row of
    	// three JSON cells, in the order of the addBodyColumn calls.
    	MAPPERS.add(
				new TransformToTableMapper.Builder()
					.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"buckets\":\"rows[0][0]\",\"summary\":\"rows[0][1]\",\"distribution\":\"rows[0][2]\"}}]"
					)
					.addBodyColumn(new DataColumnSpecCreator("Buckets", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Summary", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Distribution", JSONCellFactory.TYPE).createSpec())
	        		.build()
        );
		MAPPERS.add(
				new SimpleResponseMapper.Builder()
					.withBody()
	        		.build()
        );
        // Mappers registered for the GetRunEventStats operation id are appended, so the choice
        // list can hold more than the two built-in entries.
        MAPPERS.addAll(
        		ExtensionResponseMapper.matchingOperationId("GetRunEventStats")
        );
        // Ascending priority order fixes the order shown in the dialog and which entry sits at
        // index 0, and so the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    private static final class GetRunEventStatsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
    	@Override
    	public List<ResponseMapper> getResponseMappers() {
    		return MAPPERS;
    	}
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the result format is required. From, to and project pass whatever they hold, even
        // when their toggles are on.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }
    
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
		builder.setPath("/stats/runs");

		// A disabled toggle omits the parameter entirely, even if a value was stored while it was
		// enabled.
		if(fromEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "from", from));
		}

		if(toEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "to", to));
		}

		if(projectEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "project", project));
		}

		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Chooses the mapper for resultFormat from the same list the dialog offered, so stored
		// identifiers and choices stay consistent.
		builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
