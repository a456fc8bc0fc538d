/*
 * Holds the node's three options (law id, accept response type and result format) and stores them
 * in KNIME settings under fixed keys. The result format is kept as a mapper identifier string, and
 * getResponseMapper resolves it against the static MAPPERS array for both the dialog and the
 * model. The first mapper uses a JOLT shift spec to place fields into one row of twelve typed
 * columns; the second is a SimpleResponseMapper built withBody. MAPPERS also feeds the dialog's
 * format list, so its order sets the list order.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsread;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawsReadNodeSettings {

    private static final String ID_KEY = "id";
    static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Null bounds leave the id unbounded in the dialog spinner.
     */
    static final Integer ID_MINIMUM_VALUE = null;
    static final Integer ID_MAXIMUM_VALUE = null;
    private int id = ID_DEFAULT_VALUE;
    
    
    private static final String RESPONSE_TYPE_KEY = "responseType";
    /**
     * Offered in the dialog in this order; the chosen string becomes the value of the accept
     * header.
     */
    static final String[] RESPONSE_TYPE_VALUES = new String[] {
        "application/json", "application/xml"
    };
    static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
    private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
    

    /**
     * The JOLT shift sends each top-level field to a fixed cell of row 0, matching the body column
     * at the same position; for example, "title" goes to rows[0][2], the third column, Title. The
     * spec and the column list must keep the same order, and index 0 serves as the default result
     * format.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"book\":\"rows[0][1]\",\"title\":\"rows[0][2]\",\"content\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"created_date\":\"rows[0][5]\",\"updated_date\":\"rows[0][6]\",\"section\":\"rows[0][7]\",\"amtabk\":\"rows[0][8]\",\"kurzue\":\"rows[0][9]\",\"doknr\":\"rows[0][10]\",\"order\":\"rows[0][11]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
                .build(),
        new SimpleResponseMapper.Builder()
          .withBody()
          .build()
    };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Taken from the first mapper, so a fresh instance always names a mapper that exists.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
    
    /**
     * Uses the same three keys as loadSettingsFrom; renaming a key makes saved workflows fall back
     * to the defaults.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addInt(ID_KEY, this.id);
        settings.addString(RESPONSE_TYPE_KEY, this.responseType);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        this.id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
        this.responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
        // A missing key yields the literal "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked, and null or empty fails; the id and response type are
     * accepted as stored.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.resultFormat == null || this.resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
    
    int id() {
        return this.id;
    }
    
    void id(final int newValue) {
        this.id = newValue;
    }
    
    String responseType() {
        return this.responseType;
    }
    
    void responseType(final String newValue) {
        this.responseType = newValue;
    }
    
    String resultFormat() {
        return this.resultFormat;
    }
    
    void resultFormat(final String newValue) {
        this.resultFormat = newValue;
    }
    
    /**
     * Takes the first mapper whose identifier equals the stored string; with no match, orElseThrow
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        final String resultFormat = this.resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
