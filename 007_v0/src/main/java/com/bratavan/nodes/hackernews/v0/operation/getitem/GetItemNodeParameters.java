/*
 * Holds the Get Item settings: the numeric item identifier and the result format. The identifier
 * reaches the request through getPathParams under the name id, which matches the {id} placeholder
 * in the factory's path. The result format selects one of two mappers. One is a Jolt-driven
 * structured table that flattens a single item into one 15-column row. The other is a raw body
 * mapper. validate checks only that a format is set, and getResponseMapper resolves it to a
 * mapper.
 */
package com.bratavan.nodes.hackernews.v0.operation.getitem;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeParameters;
import com.bratavan.nodes.hackernews.v0.NodeParametersUtils;
import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;
import com.bratavan.nodes.hackernews.v0.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

class GetItemNodeParameters implements HttpRequestNodeParameters {

    /**
     * As a primitive int, the identifier defaults to 0. With loadDefaultIfAbsent, settings saved
     * without this key load that default instead of failing.
     */
    @Widget(title = "ID", description = """
		The item's unique identifier.
		""")
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget()
    int id;

    /**
     * The default is MAPPERS[0], the structured table, because that mapper is listed first.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>ID:</b> The item's unique identifier.</li>
        	<li><b>Deleted:</b> <tt>true</tt> if the item is deleted.</li>
        	<li><b>Type:</b> The type of item. One of &quot;job&quot;, &quot;story&quot;, &quot;comment&quot;, &quot;poll&quot;, or &quot;pollopt&quot;.</li>
        	<li><b>By:</b> The username of the item's author.</li>
        	<li><b>Time:</b> Creation date of the item, in Unix Time.</li>
        	<li><b>Text:</b> The comment, story or poll text. HTML.</li>
        	<li><b>Dead:</b> <tt>true</tt> if the item is dead.</li>
        	<li><b>Parent:</b> The comment's parent: either another comment or the relevant story.</li>
        	<li><b>Poll:</b> The pollopt's associated poll.</li>
        	<li><b>Kids:</b> The identifiers of the item's comments, in ranked display order.</li>
        	<li><b>Url:</b> The URL of the story.</li>
        	<li><b>Score:</b> The story's score, or the votes for a pollopt.</li>
        	<li><b>Title:</b> The title of the story, poll or job. HTML.</li>
        	<li><b>Parts:</b> A list of related pollopts, in display order.</li>
        	<li><b>Descendants:</b> In the case of stories or polls, the total comment count.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * The order matters: the first element becomes the default format, and each identifier must
	 * stay unique because lookups take the first match.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

		new TransformToTableMapper.Builder()
		.useJoltMapping("""
			[{"operation":"shift","spec":{"id":"rows[0][0]","deleted":"rows[0][1]","type":"rows[0][2]","by":"rows[0][3]","time":"rows[0][4]","text":"rows[0][5]","dead":"rows[0][6]","parent":"rows[0][7]","poll":"rows[0][8]","kids":"rows[0][9]","url":"rows[0][10]","score":"rows[0][11]","title":"rows[0][12]","parts":"rows[0][13]","descendants":"rows[0][14]"}}]""")
		.addBodyColumn(new DataColumnSpecCreator("ID", IntCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("By", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Time", IntCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Text", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Dead", BooleanCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Parent", IntCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Poll", IntCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Kids", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Url", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Score", IntCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Parts", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Descendants", IntCell.TYPE).createSpec())
		.build(),

		new SimpleResponseMapper.Builder()
            .withBody()
            .build()
	};

	/**
	 * Hands the same MAPPERS array to the dialog, so every option shown can be resolved by
	 * getResponseMapper.
	 */
	private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    @Override
    public ResponseMapper getResponseMapper() {
        // Selects the first mapper whose identifier equals resultFormat. An identifier absent from
        // MAPPERS makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    public void validate() throws InvalidSettingsException {
        // Only an empty or null format is rejected. The id field is not range-checked, so the
        // default 0 passes.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("id", Integer.valueOf(id)));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // No request body is sent, consistent with getJsonBody returning null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
