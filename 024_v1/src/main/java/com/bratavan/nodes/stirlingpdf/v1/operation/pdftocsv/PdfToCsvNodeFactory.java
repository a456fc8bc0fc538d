/*
 * Registers the PDF to CSV node with KNIME through one static node description passed to the
 * default factory base class. Its ports match the Page Size node: configuration in, and a result
 * table plus a passthrough of the configuration out. Settings come from PdfToCsvNodeParameters,
 * and configure and execute are handled by HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftocsv;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * KNIME API NodeFactory v1 for node PDF to CSV.
 */
public final class PdfToCsvNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The second keyword matches the method and path set in
     * PdfToCsvNodeParameters.getRequestParams, so both need to change together if the endpoint
     * changes.
     */
    private static final DefaultNode NODE =
    DefaultNode.create() //
        .name("PDF to CSV") //
        .icon("../../node.png") //
        .shortDescription("Extracts a CSV document from a PDF") //
        .fullDescription("This operation takes an input PDF file and returns CSV file of whole page. Input:PDF Output:CSV Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> //
            ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(PdfToCsvNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(
            new String[]{"pdfToCsv", "POST /api/v1/convert/pdf/csv"});

    public PdfToCsvNodeFactory() {
        super(NODE);
    }

}
