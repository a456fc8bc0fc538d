package com.bratavan.nodes.spotify.v1.operation.getanalbum;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for GetAnAlbum.
 */
class GetAnAlbumNodeSettings {

    /* 
     * The node´s settingsKey to store / load settings from a NodeSettings instance.
     */
    private static final String ID_KEY = "id";
    /** The initial / default value of the option. */
	private static final String ID_DEFAULT_VALUE = null;
	/** The value of the option. */
	private String id = ID_DEFAULT_VALUE;    /* 
     * The node´s settingsKey to store / load settings from a NodeSettings instance.
     */
    private static final String MARKET_KEY = "market";
    /** The initial / default value of the option. */
	private static final String MARKET_DEFAULT_VALUE = null;
	/** The value of the option. */
	private String market = MARKET_DEFAULT_VALUE;    /* 
     * The node´s settingsKey to store / load settings from a NodeSettings instance.
     */
    private static final String MARKET_ENABLED_KEY = "marketEnabled";
	/** The value of the option. */
	private boolean marketEnabled = false;
	
	// result format
	static final ResponseMapper[] MAPPERS;
	static {
		// album
		final TransformToTableMapper transformToTableMapper = new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"album_type\":\"rows[0][0]\",\"total_tracks\":\"rows[0][1]\",\"available_markets\":\"rows[0][2]\",\"external_urls\":\"rows[0][3]\",\"href\":\"rows[0][4]\",\"id\":\"rows[0][5]\",\"images\":\"rows[0][6]\",\"name\":\"rows[0][7]\",\"release_date\":\"rows[0][8]\",\"release_date_precision\":\"rows[0][9]\",\"restrictions\":\"rows[0][10]\",\"type\":\"rows[0][11]\",\"uri\":\"rows[0][12]\",\"artists\":\"rows[0][13]\",\"tracks\":\"rows[0][14]\",\"copyrights\":\"rows[0][15]\",\"external_ids\":\"rows[0][16]\",\"genres\":\"rows[0][17]\",\"label\":\"rows[0][18]\",\"popularity\":\"rows[0][19]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Album Type", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Total Tracks", LongCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Available Markets", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("External Urls", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Images", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Release Date", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Release Date Precision", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Restrictions", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Uri", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Artists", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Tracks", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Copyrights", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("External Ids", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Genres", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Label", StringCell.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Popularity", LongCell.TYPE).createSpec())
				.build();
		// raw_response
		final SimpleResponseMapper.Builder simpleResponseMapperBuilder = new SimpleResponseMapper.Builder().withBody();
		// Order matters here. Index 0 is the column table, which is both the default format and
		// the first combo entry. Its shift spec sends each album field to a fixed cell of row 0,
		// and those cell indices follow the order of the addBodyColumn calls. For example,
		// total_tracks goes to rows[0][1], the second column, "Total Tracks", a LongCell. A new
		// field must be added at the same position in both.
		MAPPERS = new ResponseMapper[] { transformToTableMapper, simpleResponseMapperBuilder.build() };
	}
	/** The tag used to store / load settings from a NodeSettings instance. */
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/** The initial / default value of the option. */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	/** The value of the option. */
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Stores the current values in the given {@link org.knime.core.node.NodeSettingsWO}. The value is saved in the config object using
     * the key as given above.
     *
     * @param settings the object to write the settings into
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every value is written, including a null id or market and the market text while the
        // market option is disabled.
        settings.addString(ID_KEY, id);
        settings.addString(MARKET_KEY, market);
        settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Populates this object with the values stored in the given {@link org.knime.core.node.NodeSettingsRO}. If a value cannot be loaded
     * (e.g. because it is missing) the internal variable falls back to a default value.
     *
     * @param settings the object to read from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing id or market key loads as null. A fresh configuration therefore fails
        // validateSettings until an id is entered.
        id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
        market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
        marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
        // A missing key falls back to the identifier "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper throws if no mapper carries that
        // identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Validates the current internal values such that there is no need for
     * populating them with initial values in case they are missing (due to e.g.
     * an error while loading).
     *
     * Throws an InvalidSettingsException if validation fails.
     */
    void validateSettings() throws InvalidSettingsException {
    	// Null and empty are treated alike. Whitespace-only ids pass this check.
    	if (id == null || id.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Id” is required.");
    	}
    	// Only presence is checked here. Whether a mapper with this identifier exists is found out
    	// later, in getResponseMapper.
    	if (resultFormat == null || resultFormat.isEmpty()) {
    		throw new InvalidSettingsException("Value for “Result Format” is required.");
    	}
   }
    
    String id() {
    	return id;
    }
    
    void id(String value) {
    	id = value;
    }
    
    String market() {
    	return market;
    }
    
    void market(String value) {
    	market = value;
    }
    
    boolean marketEnabled() {
    	return marketEnabled;
    }
    
    void marketEnabled(boolean value) {
    	marketEnabled = value;
    }
    
    String resultFormat() {
    	return resultFormat;
    }
    
    void resultFormat(String value) {
    	resultFormat = value;
    }
    
    /**
     * The first mapper whose identifier equals resultFormat is returned. With no match,
     * orElseThrow throws NoSuchElementException. A null resultFormat never matches, because
     * equals(null) is false.
     */
    ResponseMapper getResponseMapper() {
    	final String resultFormat = resultFormat();
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
