/*
 * Holds the dialog settings for the list-tagging request and turns them into an HTTP request
 * description. The KNIME parameter framework shows and persists the annotated fields. validate()
 * rejects a missing Id, Revision or Result Format. getRequestParams() maps the fields onto the
 * method, path, path parameter, header, JSON body and response mapper. The static MAPPERS list
 * feeds both the Result Format choices and the mapper lookup, so the dialog offers the same
 * mappers that the request picks from.
 */
package com.bratavan.nodes.klaviyo.operation.taglists;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node parameters for Tag Lists.
 */
final class TagListsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} placeholder of the request path; it starts null, so a freshly added node
     * fails validate() until it is set.
     */
    @Widget(title = "Id", description = """
        The Tag ID
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header; loadDefaultIfAbsent puts this default in place when saved
     * settings lack the key.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body", description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier. The initializer can read MAPPERS because the static block has
     * run before any instance exists. The list always holds at least the simple mapper, so index 0
     * exists; after sorting, it is the mapper with the smallest priority value.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(TagListsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled with the simple mapper and then the extension mappers registered for "tag_lists", and
     * sorted ascending by priority. The sort is stable, so mappers with equal priority keep the
     * order in which they were added.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("tag_lists"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class TagListsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
			@Override
			public List<ResponseMapper> getResponseMappers() {
				return MAPPERS;
			}
		}

    public TagListsNodeParameters() {
    }

    /** {@inheritDoc} */
    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order and the first failure is thrown; for example, a null Id
        // together with an empty Revision reports only the Id message.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /** {@inheritDoc} */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        builder.setPath("/api/tags/{id}/relationships/lists");
        // Named "id" to match the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
