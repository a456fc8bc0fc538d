/*
 * Describes the settings of a node that fetches the tag group of one tag with a GET to
 * /api/tags/{id}/relationships/tag-group, and turns those settings into a request description. The
 * dialog edits id, revision and resultFormat. validate rejects any of them left empty, and
 * getRequestParams puts the id in the path and the revision in a header, then picks the response
 * mapper whose identifier matches resultFormat. MAPPERS is built once in the static block and
 * serves both as the dialog's choice list and as the lookup table for that pick.
 */
package com.bratavan.nodes.klaviyo.operation.gettaggroupidfortag;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
final class GetTagGroupIdForTagNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Required, because it fills the {id} placeholder of the path. It starts null, so validate
	 * fails until the user enters a value.
	 */
	@Widget(
      title = """
          Id""",
      description = """
          The Tag ID
          """
    )
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(
	    minLengthValidation = PatternValidation.IsNotEmptyValidation.class
	)
	String id = null;


	/**
	 * Sent as the revision header on every request. The widget and validate both reject an empty
	 * value.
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
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetTagGroupIdForTagNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();


    /**
     * Hands the same MAPPERS list to the dialog, so the offered choices are exactly the
     * identifiers getRequestParams can look up.
     */
    private static final class GetTagGroupIdForTagNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }


    private static final List<ResponseMapper> MAPPERS;
    static {
        MAPPERS = new ArrayList<>();
        // The Jolt shift copies data.type into row 0, column 0 and data.id into row 0, column 1.
        // The structured table therefore has a single row with the Type and Id columns declared
        // below, in that order.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Mappers registered elsewhere for this operation id are appended, so the list can hold
        // more than the two built-in formats.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tag_group_id_for_tag"));
        // The sort sets both the dialog order and the default resultFormat. List.sort is stable,
        // so mappers with equal priority keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
		// Checks run in field order and stop at the first empty value, so only one message is
		// reported at a time.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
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
        builder.setPath("/api/tags/{id}/relationships/tag-group");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // resultFormat is matched against the identifiers in MAPPERS, the same list the dialog
        // offered as choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
