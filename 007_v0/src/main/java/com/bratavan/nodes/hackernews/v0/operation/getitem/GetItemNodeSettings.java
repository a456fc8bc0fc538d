/*
 * Holds the dialog settings for the item request: the numeric item id and the identifier of the
 * response mapper that shapes the output. MAPPERS fixes the available mappers, and its order
 * matters, since the first entry supplies the default result format and the choices appear in
 * array order. The dialog's choice list, the migration for older settings and getResponseMapper
 * all key on each mapper's identifier string. validateSettings guards only that the chosen string
 * is present.
 */
package com.bratavan.nodes.hackernews.v0.operation.getitem;

import com.bratavan.nodes.hackernews.v0.ResponseMapper;
import com.bratavan.nodes.hackernews.v0.SimpleResponseMapper;
import com.bratavan.nodes.hackernews.v0.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;

class GetItemNodeSettings implements DefaultNodeSettings {

	/**
	 * Builds one choice per mapper, in MAPPERS order, from its identifier and label; the third
	 * argument is left null.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {


		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettings.DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
			.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
			.toList();
		}
	}
		
	/**
	 * loadDefaultIfAbsent means settings saved without this key load as 0.
	 */
	@Widget(title = "ID", description = """
        The item's unique identifier.
        """)
        @Migrate(loadDefaultIfAbsent = true)
        @NumberInputWidget
		int id = 0;

	/**
	 * The stored value is a mapper identifier, defaulting to the first mapper's; MAPPERS is static
	 * and so is ready before this instance field is initialized, even though it is declared later
	 * in the class.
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
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The first mapper applies a single Jolt shift that moves each of the fifteen JSON fields into
	 * row 0, from id at column 0 to descendants at column 14. The fifteen body columns are added
	 * in that same order, so column n receives field n; for example score lands in column 11,
	 * which is the Int column "Score". Reordering either list breaks this pairing. The second
	 * mapper is built with only the body option.
	 */
	private static final ResponseMapper[] MAPPERS =
		new ResponseMapper[] {
			new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"deleted\":\"rows[0][1]\",\"type\":\"rows[0][2]\",\"by\":\"rows[0][3]\",\"time\":\"rows[0][4]\",\"text\":\"rows[0][5]\",\"dead\":\"rows[0][6]\",\"parent\":\"rows[0][7]\",\"poll\":\"rows[0][8]\",\"kids\":\"rows[0][9]\",\"url\":\"rows[0][10]\",\"score\":\"rows[0][11]\",\"title\":\"rows[0][12]\",\"parts\":\"rows[0][13]\",\"descendants\":\"rows[0][14]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("ID", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("By", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Time", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Dead", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Parent", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Poll", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Kids", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Url", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Score", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Parts", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Descendants", IntCell.IntCellFactory.TYPE).createSpec())
			.build(),
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
		};

		/**
		 * Applies only when the loaded settings have no resultFormat string, that is when
		 * getString returns null for it; such settings then load the identifier "raw_response"
		 * instead of the default.
		 */
		private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

			@Override
			public List<ConfigMigration<String>> getConfigMigrations() {
				return Arrays.asList(
					ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build()
				);
			}

		}
		
	/**
	 * Linear search by exact, case-sensitive identifier match that returns the first hit; if no
	 * mapper has the stored identifier, orElseThrow throws NoSuchElementException, which
	 * validateSettings does not prevent because it never checks membership.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays
			.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}

	/**
	 * Rejects only a missing or empty format; configure calls this before asking for the mapper,
	 * so an empty choice fails with this message rather than at the lookup.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
               throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
}
