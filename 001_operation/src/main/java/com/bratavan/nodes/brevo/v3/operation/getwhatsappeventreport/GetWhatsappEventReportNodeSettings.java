/*
 * Holds the settings for the WhatsApp event report request. There are eight optional query
 * parameters, each a value paired with an enabled flag, plus the identifier of the result format.
 * saveSettingsTo and loadSettingsFrom write and read every field under its own key; on load, a
 * missing key falls back to the declared default. The node model reads the values through the
 * package-private accessors when it builds the query. getResponseMapper turns the stored
 * identifier into a MAPPERS entry, while validateSettings only checks that an identifier is
 * present.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappeventreport;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetWhatsappEventReportNodeSettings {

	// Query parameter: Limit – Limit for number of results, minimum value: 0, maximum value: 5000
	
	private static final String LIMIT_KEY = "limit";
	/**
	 * The default of 2500 lies inside the declared 0 to 5000 range; it is only sent when
	 * limitEnabled is true.
	 */
	static final Integer LIMIT_DEFAULT_VALUE = 2500;
	static final Integer LIMIT_MINIMUM_VALUE = 0;
	static final Integer LIMIT_MAXIMUM_VALUE = 5000;
	private int limit = LIMIT_DEFAULT_VALUE.intValue();

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	// Query parameter: Offset – Index for the first result
	
	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	/**
	 * Null bounds mean no minimum or maximum is declared for the offset.
	 */
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE.intValue();

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	// Query parameter: Start Date
	
	private static final String START_DATE_KEY = "startDate";
	/**
	 * Starts as null; the date string is sent only once startDateEnabled is turned on.
	 */
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;

	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	private boolean startDateEnabled = false;

	// Query parameter: End Date
	
	private static final String END_DATE_KEY = "endDate";
	private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;

	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;

	// Query parameter: Days – Number of days in the past
	
	private static final String DAYS_KEY = "days";
	/**
	 * Zero is only a starting value, and it reaches the query only when daysEnabled is set.
	 */
	static final Integer DAYS_DEFAULT_VALUE = 0;
	static final Integer DAYS_MINIMUM_VALUE = null;
	static final Integer DAYS_MAXIMUM_VALUE = null;
	private int days = DAYS_DEFAULT_VALUE.intValue();

	private static final String DAYS_ENABLED_KEY = "daysEnabled";
	private boolean daysEnabled = false;

	// Query parameter: Contact Number
	
	private static final String CONTACT_NUMBER_KEY = "contactNumber";
	/**
	 * Null until set; read by the node model only when contactNumberEnabled is true.
	 */
	private static final String CONTACT_NUMBER_DEFAULT_VALUE = null;
	private String contactNumber = CONTACT_NUMBER_DEFAULT_VALUE;

	private static final String CONTACT_NUMBER_ENABLED_KEY = "contactNumberEnabled";
	private boolean contactNumberEnabled = false;

	// Query parameter: Event
	
	static final String[] EVENT_VALUES = {
			"sent",
			"delivered",
			"read",
			"error",
			"unsubscribe",
			"reply",
			"soft-bounce",
	};
		
	private static final String EVENT_KEY = "event";
	/**
	 * Defaults to the first allowed value, "sent".
	 */
	private final static String EVENT_DEFAULT_VALUE = EVENT_VALUES[0];
	private String event = EVENT_DEFAULT_VALUE;

	private static final String EVENT_ENABLED_KEY = "eventEnabled";
	private boolean eventEnabled = false;

	// Query parameter: Sort – ascending/descending order (default is desc)
	
	static final String[] SORT_VALUES = {
			"asc",
			"desc",
	};
		
	private static final String SORT_KEY = "sort";
	/**
	 * Defaults to SORT_VALUES[1], "desc", which matches the description above.
	 */
	private static final String SORT_DEFAULT_VALUE = SORT_VALUES[1];
	private String sort = SORT_DEFAULT_VALUE;

	private static final String SORT_ENABLED_KEY = "sortEnabled";
	private boolean sortEnabled = false;

	// Operation Result Format

	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build(),
	};
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The initial format is the identifier of the only MAPPERS entry, the mapper built with a
	 * body.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		
		// Every value is saved even while its flag is off, so turning a flag back on restores the
		// earlier value.
		settings.addInt(LIMIT_KEY, this.limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, this.limitEnabled);

		settings.addInt(OFFSET_KEY, this.offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, this.offsetEnabled);

		settings.addString(START_DATE_KEY, this.startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, this.startDateEnabled);

		settings.addString(END_DATE_KEY, this.endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, this.endDateEnabled);

		settings.addInt(DAYS_KEY, this.days);
		settings.addBoolean(DAYS_ENABLED_KEY, this.daysEnabled);

		settings.addString(CONTACT_NUMBER_KEY, this.contactNumber);
		settings.addBoolean(CONTACT_NUMBER_ENABLED_KEY, this.contactNumberEnabled);

		settings.addString(EVENT_KEY, this.event);
		settings.addBoolean(EVENT_ENABLED_KEY, this.eventEnabled);

		settings.addString(SORT_KEY, this.sort);
		settings.addBoolean(SORT_ENABLED_KEY, this.sortEnabled);

		settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		
		// Every read takes a fallback, so settings saved without a key load the default instead of
		// throwing; all enabled flags fall back to false.
		this.limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE.intValue());
		this.limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);

		this.offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE.intValue());
		this.offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

		this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);

		this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);

		this.days = settings.getInt(DAYS_KEY, DAYS_DEFAULT_VALUE.intValue());
		this.daysEnabled = settings.getBoolean(DAYS_ENABLED_KEY, false);

		this.contactNumber = settings.getString(CONTACT_NUMBER_KEY, CONTACT_NUMBER_DEFAULT_VALUE);
		this.contactNumberEnabled = settings.getBoolean(CONTACT_NUMBER_ENABLED_KEY, false);

		this.event = settings.getString(EVENT_KEY, EVENT_DEFAULT_VALUE);
		this.eventEnabled = settings.getBoolean(EVENT_ENABLED_KEY, false);

		this.sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
		this.sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);

		// A missing format key loads the literal "raw_response", and getResponseMapper later
		// succeeds only if some mapper reports that identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		
		// Only presence is checked here: a non-empty identifier that matches no mapper passes,
		// then fails later in getResponseMapper.
		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	// Query parameter: Limit – Limit for number of results, minimum value: 0, maximum value: 5000
    
    int limit() {
		
		return this.limit;
	}
    
    void limit(int value) {
        
    	// Stored as given; no check against LIMIT_MINIMUM_VALUE or LIMIT_MAXIMUM_VALUE happens in
    	// this setter.
    	this.limit = value;
    }

    boolean limitEnabled() {
		
		// The node model reads this flag to decide whether the limit parameter is sent at all.
		return this.limitEnabled;
	}
    
    void limitEnabled(boolean value) {
        
    	this.limitEnabled = value;
    }

	// Query parameter: Offset – Index for the first result
    
    int offset() {
		
		return this.offset;
	}
    
    void offset(int value) {
        
    	this.offset = value;
    }

    boolean offsetEnabled() {
		
		// Together with offset(), this decides whether an offset parameter appears in the query.
		return this.offsetEnabled;
	}
    
    void offsetEnabled(boolean value) {
        
    	this.offsetEnabled = value;
    }

	// Query parameter: Start Date
    
    String startDate() {
		
		return this.startDate;
	}
    
    void startDate(String value) {
        
    	this.startDate = value;
    }

    boolean startDateEnabled() {
		
		return this.startDateEnabled;
	}
    
    void startDateEnabled(boolean value) {
        
    	this.startDateEnabled = value;
    }

	// Query parameter: End Date
    
    String endDate() {
		
		// Returned as stored; the node model turns it into text with String.valueOf without
		// reformatting it.
		return this.endDate;
	}
    
    void endDate(String value) {
        
    	this.endDate = value;
    }

    boolean endDateEnabled() {
		
		return this.endDateEnabled;
	}
    
    void endDateEnabled(boolean value) {
        
    	this.endDateEnabled = value;
    }

	// Query parameter: Days – Number of days in the past
    
    int days() {
		
		return this.days;
	}
    
    void days(int value) {
        
    	this.days = value;
    }

    boolean daysEnabled() {
		
		// When false, the days value is kept but left out of the query.
		return this.daysEnabled;
	}
    
    void daysEnabled(boolean value) {
        
    	this.daysEnabled = value;
    }

	// Query parameter: Contact Number

    String contactNumber() {
		
		return this.contactNumber;
	}
    
    void contactNumber(String value) {
        
    	this.contactNumber = value;
    }

    boolean contactNumberEnabled() {
		
		return this.contactNumberEnabled;
	}
    
    void contactNumberEnabled(boolean value) {
        
    	this.contactNumberEnabled = value;
    }

	// Query parameter: Event

    String event() {
		
		// Returned as stored; nothing in this class checks it against EVENT_VALUES.
		return this.event;
	}
    
    void event(String value) {
        
    	this.event = value;
    }

    boolean eventEnabled() {
		
		return this.eventEnabled;
	}
    
    void eventEnabled(boolean value) {
        
    	this.eventEnabled = value;
    }

	// Query parameter: Sort – ascending/descending order (default is desc)
    
    String sort() {
		
		// Like the event value, it is held as free text even though SORT_VALUES lists "asc" and
		// "desc".
		return this.sort;
	}
    
    void sort(String value) {
        
    	this.sort = value;
    }

    boolean sortEnabled() {
		
		return this.sortEnabled;
	}
    
    void sortEnabled(boolean value) {
        
    	this.sortEnabled = value;
    }

    // Operation Result Format
    
    String resultFormat() {
		
		// Used by validateSettings and getResponseMapper, and written to the settings under the
		// resultFormat key.
		return this.resultFormat;
	}
    
    void resultFormat(String value) {
        
    	this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
    	
    	// Read once into an effectively final local so the filter lambda can compare against it.
    	final String resultFormat = resultFormat();
    	
    	// The first mapper whose identifier equals the stored format is returned. If none matches,
    	// orElseThrow throws NoSuchElementException. A null format ends the same way, because
    	// equals(null) is false for every mapper.
    	return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }


}
