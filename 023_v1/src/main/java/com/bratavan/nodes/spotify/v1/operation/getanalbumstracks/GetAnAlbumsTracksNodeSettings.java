/*
 * Holds the album tracks node's parameters: the required album id, the optional market, limit and
 * offset each paired with an enable flag, and the identifier of the chosen result format. The
 * constructor sets defaults, saveSettingsTo and loadSettingsFrom persist all eight values under
 * fixed keys, and validateSettings checks only id and result format. MAPPERS lists the two
 * response formats, also offered by the dialog's combo box, and getResponseMapper resolves the
 * stored identifier back to one of them.
 */
package com.bratavan.nodes.spotify.v1.operation.getanalbumstracks;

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
 * This class holds the settings for the GetAnAlbumsTracks node.
 * 
 *
 */
class GetAnAlbumsTracksNodeSettings {


	/** ID KEY */
	private static final String ID_KEY = "id";
	/** ID DEFAULT VALUE */
	private static final String ID_DEFAULT_VALUE = null;
	/** ID */
	private String id;

	/** MARKET KEY */
	private static final String MARKET_KEY = "market";
	/** MARKET DEFAULT VALUE */
	private static final String MARKET_DEFAULT_VALUE = null;
	/** MARKET */
	private String market;

	/** MARKET ENABLED KEY */
	private static final String MARKET_ENABLED_KEY = "marketEnabled";
	/** MARKET ENABLED */
	private boolean marketEnabled;

	/** LIMIT KEY */
	private static final String LIMIT_KEY = "limit";
	/** LIMIT DEFAULT VALUE */
	static final Integer LIMIT_DEFAULT_VALUE = 20;
	/** LIMIT MINIMUM VALUE */
	static final Integer LIMIT_MINIMUM_VALUE = 1;
	/** LIMIT MAXIMUM VALUE */
	static final Integer LIMIT_MAXIMUM_VALUE = 50;
	/** LIMIT */
	private int limit;

	/** LIMIT ENABLED KEY */
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	/** LIMIT ENABLED */
	private boolean limitEnabled;

	/** OFFSET KEY */
	private static final String OFFSET_KEY = "offset";
	/** OFFSET DEFAULT VALUE */
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	/** OFFSET MINIMUM VALUE */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	/** OFFSET MAXIMUM VALUE */
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	/** OFFSET */
	private int offset;

	/** OFFSET ENABLED KEY */
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	/** OFFSET ENABLED */
	private boolean offsetEnabled;

    /**
     * Index 0 is the default format, and the combo box lists the mappers in this order. The first
     * mapper's Jolt shift places the top-level href, limit, next, offset, previous, total and
     * items fields into row 0, columns 0 to 6, which must line up with the seven body columns
     * added below in the same order; items stays a JSON cell. The second mapper is built with only
     * withBody().
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    	new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"limit\":\"rows[0][1]\",\"next\":\"rows[0][2]\",\"offset\":\"rows[0][3]\",\"previous\":\"rows[0][4]\",\"total\":\"rows[0][5]\",\"items\":\"rows[0][6]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Href", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Limit", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Next", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Offset", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Previous", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Items", JSONCellFactory.TYPE).createSpec())
				.build(),
      	new SimpleResponseMapper.Builder().withBody().build()
    };

	/** RESULT_FORMAT */
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Static initializers run in textual order, so MAPPERS must be declared above this line; below
	 * it, MAPPERS would still be null here and class initialization would fail.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat;

	/**
	 * All three optional parameters start disabled, so a new node sends only the album id.
	 */
	GetAnAlbumsTracksNodeSettings() {
		super();
		this.id = ID_DEFAULT_VALUE;
		this.market = MARKET_DEFAULT_VALUE;
		this.marketEnabled = false;
		this.limit = LIMIT_DEFAULT_VALUE;
		this.limitEnabled = false;
		this.offset = OFFSET_DEFAULT_VALUE;
		this.offsetEnabled = false;
		this.resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	}

	/**
	 * Saves current parameter settings in a config object.
	 * 
	 * @param settings
	 *            to save to.
	 */
    void saveSettingsTo(final NodeSettingsWO settings) {
		// Every value is written even when its flag is off, so a disabled market, limit or offset
		// keeps its last value.
		settings.addString(ID_KEY, id);
		settings.addString(MARKET_KEY, market);
		settings.addBoolean(MARKET_ENABLED_KEY, marketEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

	/**
	 * Loads parameters in the NodeModel.
	 * 
	 * @param settings
	 *            to load parameters from.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings)  {
		// Each getter with a default returns that default when its key is absent, so settings
		// saved without a key still load.
		this.id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		this.market = settings.getString(MARKET_KEY, MARKET_DEFAULT_VALUE);
		this.marketEnabled = settings.getBoolean(MARKET_ENABLED_KEY, false);
		this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the current settings.
	 * 
	 * @throws InvalidSettingsException
	 *             if the validation of the settings failed.
	 */
		void validateSettings() throws InvalidSettingsException {
			// Only id and result format are checked: market may be empty while enabled, and limit
			// and offset are not range-checked here, since the dialog spinner is what bounds limit
			// to 1..50.
			if (id == null || id.isEmpty()) {
				throw new InvalidSettingsException("Value for “Id” is required.");
			}
			if (resultFormat == null || resultFormat.isEmpty()) {
				throw new InvalidSettingsException("Value for “Result Format” is required.");
			}
			

		}




		String id() {
			return id;
		}
	
		void id(String value) {
			this.id = value;
		}
		
		String market() {
			return market;
		}
	
		void market(String value) {
			this.market = value;
		}
		
		boolean marketEnabled() {
			return marketEnabled;
		}
	
		void marketEnabled(boolean value) {
			this.marketEnabled = value;
		}
		
		int limit() {
			return limit;
		}
	
		/**
		 * No bounds check is made here; the value is stored as given.
		 */
		void limit(int value) {
			this.limit = value;
		}
		
		boolean limitEnabled() {
			return limitEnabled;
		}
	
		void limitEnabled(boolean value) {
			this.limitEnabled = value;
		}
		
		int offset() {
			return offset;
		}
	
		void offset(int value) {
			this.offset = value;
		}
		
		boolean offsetEnabled() {
			return offsetEnabled;
		}
	
		void offsetEnabled(boolean value) {
			this.offsetEnabled = value;
		}

	    String resultFormat() {
	    	return resultFormat;
	    }

	    void resultFormat(String value) {
	    	this.resultFormat = value;
	    }

		/**
		 * Returns the first MAPPERS entry whose identifier equals the stored one; orElseThrow
		 * throws NoSuchElementException when none matches, and that exception reaches configure,
		 * execute and the dialog's load.
		 */
		ResponseMapper getResponseMapper() {
			String resultFormat = this.resultFormat();
			return Arrays.stream(MAPPERS)
					.filter(m -> m.identifier().equals(resultFormat))
					.findFirst().orElseThrow();
		}
}
