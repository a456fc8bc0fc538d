/*
 * Builds the raw response table: one row keyed Result. It holds the body, converted by the cell
 * factory of the KNIME type its media type maps to, then the HTTP status as an integer, then one
 * cell per configured header read through a string cell factory. The Builder fixes which header
 * columns exist and whether a body column is included. getTable asks getSpec for the spec with the
 * same media type it used for the body cell, so cells and columns line up.
 */
package com.bratavan.nodes.openlegaldata.de;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import okhttp3.Response;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellFactory;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.IntCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;

/**
 * Maps a response to a single-row table: an optional body column, then the status, then one column
 * per configured header. getSpec must keep the same column order as getTable.
 */
public final class SimpleResponseMapper implements ResponseMapper {
    /**
     * Matches the default that NodeParametersUtils.ResponseMapperMigration writes for settings
     * without a result format.
     */
    public static final String IDENTIFIER = "raw_response";

    /**
     * Each spec's name is the HTTP header to read, and its type must offer a FromString cell
     * factory, or getTable throws.
     */
    private final DataColumnSpec[] headerSpecs;
    private final boolean withBody;

    /**
     * Header columns keep the order of addHeaderColumn calls, and the body is off unless withBody
     * is called. For example, new Builder().withBody().addHeaderColumn(x).build() yields columns
     * body, status, x. build copies the list, so later additions do not change a built mapper.
     */
    public static final class Builder {
        public Builder addHeaderColumn(DataColumnSpec spec) {
            headerColSpecs.add(spec);
            return this;
        }

        public Builder withBody() {
            this.withBody = true;
            return this;
        }

        public SimpleResponseMapper build() {
            return new SimpleResponseMapper(headerColSpecs.toArray(DataColumnSpec[]::new), withBody);
        }

        private final List<DataColumnSpec> headerColSpecs = new ArrayList<>();
        private boolean withBody = false;
    }

    private SimpleResponseMapper(DataColumnSpec[] headerSpecs, boolean withBody) {
        this.headerSpecs = headerSpecs;
        this.withBody = withBody;
    }

    @Override
    public BufferedDataTable getTable(ExecutionContext exec, Response response, String responseType)
            throws IOException {

        // Without a response type the body is read as a generic binary stream. getSpec receives
        // this non-null value, so it never returns null here.
        var bodyMediaType = responseType != null ? responseType : "application/octet-stream";
        var cells = new ArrayList<DataCell>();

        if (withBody) {
            var bodyType = Utils.getKnimeDataType(bodyMediaType);

            // Both factory checks throw IllegalArgumentException before the body stream is
            // touched.
            var cellFactory = bodyType.getCellFactory(exec).orElseThrow(() -> new IllegalArgumentException("No cell factory"));

            if(!(cellFactory instanceof DataCellFactory.FromInputStream)) {
                throw new IllegalArgumentException("Cell factory does not support FromInputStream");
            }

            // OkHttp reports -1 for an unknown length, so only a body declared as empty becomes a
            // missing cell.
            if (response.body().contentLength() == 0) {
                cells.add(new MissingCell("Empty response body"));
            } else {
                // An unknown length (-1) also takes this branch and is read from the stream.
                cells.add(((DataCellFactory.FromInputStream)cellFactory).createCell(response.body().byteStream()));
            }
        }

        // Status always follows the body cell, matching the column order in getSpec.
        cells.add(new IntCell(response.code()));

        for (DataColumnSpec headerSpec : headerSpecs) {
            var headerCellFactory = headerSpec.getType().getCellFactory(exec).
                    orElseThrow(() -> new IllegalArgumentException("No cell factory"));

            if(!(headerCellFactory instanceof DataCellFactory.FromString)) {
                throw new IllegalArgumentException("Cell factory does not support FromString");
            }

            var fromStringCellFactory = (DataCellFactory.FromString)headerCellFactory;

            // Headers are looked up by column name, and an absent header gives a missing cell.
            cells.add(Optional.ofNullable(response.header(headerSpec.getName()))
                    .map(fromStringCellFactory::createCell)
                    .orElse(DataType.getMissingCell()));
        }

        // Passing bodyMediaType rather than responseType keeps the body column type equal to the
        // type whose factory produced the cell.
        var container = exec.createDataContainer(getSpec(bodyMediaType));

        // There is exactly one row, always keyed "Result".
        container.addRowToTable(new DefaultRow("Result", cells));
        // The container must be closed before getTable can return the table.
        container.close();

        return container.getTable();
    }

    @Override
    public DataTableSpec getSpec(String responseType) {

        // The body column's type depends on the response type, so the spec stays unknown until a
        // type is given.
        if (withBody && responseType == null) {
            // Without a body column the spec never depends on the type, so it is always known.
            return null;
        }

        var specCreator = new DataTableSpecCreator();
        if (withBody) {
            specCreator.addColumns(new DataColumnSpecCreator("body", Utils.getKnimeDataType(responseType)).createSpec());
        }
        specCreator.addColumns(new DataColumnSpecCreator("status", IntCell.TYPE).createSpec());
        // Header columns come last, in builder order.
        specCreator.addColumns(headerSpecs);

        return specCreator.createSpec();
    }

    @Override
    public String label() {
        return "Raw Response";
    }

    @Override
    public String identifier() {
        return IDENTIFIER;
    }

    @Override
    public boolean supportsResponseType(String responseType) {
        // Accepts any response type, including null.
        return true;
    }
}
