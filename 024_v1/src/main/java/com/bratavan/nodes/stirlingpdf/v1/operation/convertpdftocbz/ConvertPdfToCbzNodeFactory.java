/*
 * Defines the Convert PDF to CBZ node by building one static DefaultNode description and handing
 * it to the DefaultNodeFactory base. The node takes a configuration port in and gives a result
 * table and a configuration port out. Its settings come from ConvertPdfToCbzNodeParameters, and
 * configure and execute are delegated to the shared static methods of HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.convertpdftocbz;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ConvertPdfToCbzNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the HTTP method with its path, so a search for either one finds the node.
     */
    private static final DefaultNode NODE //
            = DefaultNode.create() //
            .name("Convert PDF to CBZ") //
            .icon("../../node.png") //
            .shortDescription("Convert PDF to CBZ comic book archive") //
            .fullDescription(
                    "This endpoint converts a PDF file to a CBZ (ZIP) comic book archive. Input:PDF Output:CBZ Type:SISO\n")
            .sinceVersion(5, 7, 0) //
            .ports(//
                    portBuilder -> portBuilder //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE)) //
            .model(modelBuilder -> modelBuilder //
                    .parametersClass(ConvertPdfToCbzNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure)//
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{
                    "convertPdfToCbz",
                    "POST /api/v1/convert/pdf/cbz"
            });

    /**
     * The no-argument constructor passes the shared NODE description to the base class.
     */
    public ConvertPdfToCbzNodeFactory() {
        super(NODE);
    }

}
