/*
 * Builds a one-row table from the whole response: optionally the body as one cell, then the HTTP
 * status, then the selected header values. The builder collects the header column specs and the
 * body flag and freezes them into an array. getSpec and getTable both read that state. getTable
 * calls getSpec with its own responseType, so the row it writes always fits the container's
 * columns. getKnimeDataType picks the body's cell type from the configured response type.
 */
package com.bratavan.nodes.crunchbase.v4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import okhttp3.Response;

import org.knime.base.data.xml.SvgCellFactory;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellFactory;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.blob.BinaryObjectDataCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.image.png.PNGImageCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.xml.XMLCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;

/**
 * Produces a one-row table with an optional body column, then status, then one column per header
 * spec. getSpec and getTable must keep this order.
 */
public final class SimpleResponseMapper implements ResponseMapper {

    /**
     * Returned by identifier(), so this is the "resultFormat" value that selects this mapper.
     */
    public static final String IDENTIFIER = "raw_response";

    public static final class Builder {

        /**
         * Kept in the order of the addHeaderColumn calls, which becomes the column order after
         * status.
         */
        private final List<DataColumnSpec> headerColSpecs = new ArrayList<>();

        /**
         * Off unless withBody is called; without it the table starts with the status column.
         */
        private boolean withBody = false;

        public Builder addHeaderColumn(final DataColumnSpec spec) {
            this.headerColSpecs.add(spec);
            return this;
        }

        public Builder withBody() {
            this.withBody = true;
            return this;
        }

        public SimpleResponseMapper build() {
            // Copying to an array means later builder calls do not change a mapper already built.
            return new SimpleResponseMapper(this.headerColSpecs.toArray(DataColumnSpec[]::new), this.withBody);
        }
    }

    private final DataColumnSpec[] headerSpecs;

    private final boolean withBody;

    private SimpleResponseMapper(final DataColumnSpec[] headerSpecs, final boolean withBody) {
        this.headerSpecs = headerSpecs;
        this.withBody = withBody;
    }

    @Override
    public BufferedDataTable getTable(final ExecutionContext exec, final Response response, final String responseType) throws IOException {
        // Cells are appended in the same order in which getSpec adds columns: body, status, then
        // headers.
        final List<DataCell> cells = new ArrayList<>();
        if (this.withBody) {
            // The cell type follows the configured response type, not the Content-Type the server
            // returned.
            final var type = getKnimeDataType(responseType);
            final DataCellFactory factory =
                    type.getCellFactory(exec).orElseThrow(() -> new IllegalArgumentException("No cell factory"));
            // The body is passed on as a stream, so its type's factory must build a cell from an
            // InputStream; otherwise the call fails before any row is written.
            if (!(factory instanceof DataCellFactory.FromInputStream encoder)) {
                throw new IllegalArgumentException("Cell factory does not support FromInputStream");
            }
            // This consumes the OkHttp body stream, which cannot be read a second time.
            cells.add(encoder.createCell(response.body().byteStream()));
        }
        // Status is always a column, so a mapper with no body and no headers still gives a table
        // with one value, e.g. 200.
        cells.add(new IntCell(response.code()));
        for (var c : this.headerSpecs) {
            // Each header's cell type comes from its own column spec, and the header text is
            // parsed by that type's FromString factory.
            final DataCellFactory factory =
                    c.getType().getCellFactory(exec).orElseThrow(() -> new IllegalArgumentException("No cell factory"));
            if (!(factory instanceof DataCellFactory.FromString encoder)) {
                throw new IllegalArgumentException("Cell factory does not support FromString");
            }
            // Headers are looked up by column name. An absent header gives a missing cell, and for
            // a repeated header OkHttp returns the last value.
            cells.add(Optional.ofNullable(response.header(c.getName())).map(encoder::createCell).orElse(DataType.getMissingCell()));
        }
        // The spec is computed again with the same responseType, so the body column gets the type
        // chosen above and cells and columns agree.
        var container = exec.createDataContainer(getSpec(responseType));
        container.addRowToTable(new DefaultRow("Result", cells));
        // The container must be closed before getTable returns the finished table.
        container.close();
        return container.getTable();
    }

    @Override
    public DataTableSpec getSpec(final String responseType) {
        final var specCreator = new DataTableSpecCreator();
        if (this.withBody) {
            specCreator.addColumns(new DataColumnSpecCreator("body", getKnimeDataType(responseType)).createSpec());
        }
        specCreator.addColumns(new DataColumnSpecCreator("status", IntCell.TYPE).createSpec());
        specCreator.addColumns(this.headerSpecs);
        return specCreator.createSpec();
    }

    /**
     * Order matters: "image/svg+xml" is checked before the "xml" suffix, or it would become XML.
     * "application/problem+json" maps to JSON, "text/csv" to string, and anything else to binary.
     */
    private static DataType getKnimeDataType(String mediaType) {
        // mediaType must not be null: a null passes both equals checks and then throws
        // NullPointerException at endsWith.
        if ("image/png".equals(mediaType)) {
            return PNGImageCellFactory.TYPE;
        } else if ("image/svg+xml".equals(mediaType)) {
            return SvgCellFactory.TYPE;
        } else if (mediaType.endsWith("xml")) {
            return XMLCellFactory.TYPE;
        } else if (mediaType.endsWith("json")) {
            return JSONCellFactory.TYPE;
        } else if (mediaType.startsWith("text/")) {
            return StringCell.StringCellFactory.TYPE;
        } else {
            return BinaryObjectDataCell.TYPE;
        }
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
    public boolean supportsResponseType(final String contentType) {
        // Every content type is accepted.
        return true;
    }

}
